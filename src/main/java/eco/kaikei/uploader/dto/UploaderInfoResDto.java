/*
 * Lombok data object with systemName and maxFileSize; equality ignores the inherited returnCd.
 */
package eco.kaikei.uploader.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper=false)
@Data
public class UploaderInfoResDto extends ResDto {
	private String systemName;
	private Long maxFileSize;
}
