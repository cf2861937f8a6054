/*
 * Lombok data object with a userName; equals and hashCode ignore the inherited returnCd.
 */
package eco.kaikei.uploader.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper=false)
@Data
public class AuthResDto extends ResDto {
	private String userName;
}
