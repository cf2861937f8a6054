/*
 * Lombok data object holding only the returnCd that the three response objects extending it
 * inherit.
 */
package eco.kaikei.uploader.dto;

import lombok.Data;

@Data
public class ResDto {
	private Integer returnCd;
}
