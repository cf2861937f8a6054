/*
 * Businesses response that adds a business list to ResDto; with callSuper=false, Lombok equality
 * compares only the list.
 */
package eco.kaikei.uploader.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper=false)
@Data
public class BusinessesResDto extends ResDto {
	private List<BusinessDto> businesses;
}
