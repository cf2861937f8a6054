/*
 * Lombok-generated data holder for one business entry, filled from the JSON returned by the
 * businesses endpoint.
 */
package eco.kaikei.uploader.dto;

import lombok.Data;

@Data
public class BusinessDto {
	private Integer businessId;
	private String businessName;
	private Short paygentSts;
	private short userAuthorityCls;
}
