/*
 * Contract for the uploader's conversation with the server: read uploader info for a URL, log in,
 * list businesses, authorise one business, confirm the returned auth URL, then upload files. In
 * ServerServiceImpl, upload posts to the host stored by authBusiness, so that call must succeed
 * first.
 */
package eco.kaikei.uploader.service;

import eco.kaikei.uploader.Config;
import eco.kaikei.uploader.dto.AuthBusinessResDto;
import eco.kaikei.uploader.dto.AuthResDto;
import eco.kaikei.uploader.dto.BusinessesResDto;
import eco.kaikei.uploader.dto.UploaderInfoResDto;
import eco.kaikei.uploader.exception.ServerException;

import java.io.File;

import javax.inject.Singleton;

@Singleton
public interface ServerService {

	UploaderInfoResDto getInfo(String url) throws ServerException;

	AuthResDto auth(String userAccount, String password) throws ServerException;

	BusinessesResDto getBusinesses() throws ServerException;

	AuthBusinessResDto authBusiness(Integer businessId) throws ServerException;

	boolean authRestate(String url) throws ServerException;

	void upload(File file) throws ServerException;

	void setConfig(Config config);

}
