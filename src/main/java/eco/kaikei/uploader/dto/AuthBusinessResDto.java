/*
 * Lombok data object with a url; equals and hashCode ignore the inherited returnCd.
 */
package eco.kaikei.uploader.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper=false)
@Data
public class AuthBusinessResDto extends ResDto {
	private String url;
}
