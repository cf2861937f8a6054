/*
 * Lombok data holder pairing a file path with a selection flag and an update time.
 */
package eco.kaikei.uploader.dto;

import java.util.Date;

import lombok.Data;

@Data
public class EvidenceFileDto {
	private Boolean selectedFlg;
	private String filePath;
	private Date updateAt;
}
