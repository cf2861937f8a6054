/*
 * Implements the server calls over one shared Apache HttpClient. Each login-side call reloads
 * Config, builds an endpoint URL from host, port and SSL mode, posts, and maps the JSON body onto
 * a DTO through the generic doHttpRequest, which turns 403 into UnAuthorizedException and any
 * other failure into ServerException. authBusiness stores the host cut from its returned URL in
 * ApplicationProperties, and upload later posts files to that host.
 */
package eco.kaikei.uploader.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.Config;
import eco.kaikei.uploader.dto.AuthBusinessResDto;
import eco.kaikei.uploader.dto.AuthResDto;
import eco.kaikei.uploader.dto.BusinessesResDto;
import eco.kaikei.uploader.dto.UploaderInfoResDto;
import eco.kaikei.uploader.exception.ServerException;
import eco.kaikei.uploader.exception.UnAuthorizedException;
import eco.kaikei.uploader.service.ServerService;
import eco.kaikei.uploader.util.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Singleton;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@Singleton
public class ServerServiceImpl implements ServerService {

	/**
	 * One client serves every request made by this instance.
	 */
	private HttpClient client = HttpClientBuilder.create().build();
	/**
	 * Replaced by ConfigUtil.readConfig() at the start of getInfo, auth, getBusinesses and
	 * authBusiness, so a value given to setConfig lasts only until one of those runs.
	 */
	private Config config;

	public ServerServiceImpl() {
		this.config = ConfigUtil.readConfig();
	}

	@Override
	public UploaderInfoResDto getInfo(String uploadURL) throws ServerException {

		config = ConfigUtil.readConfig();

		// Stays https unless an explicit port other than 443 is present and SSL mode is off; for
		// example, port 8080 with sslMode "false" gives http and host:8080, while no port or port
		// 443 keeps https. parseBoolean treats null or anything other than "true" in any case as
		// off.
		String httpProtocol = "https";
		String serverHost;
		try {
			URL url = new URL(uploadURL);
			serverHost = url.getHost();
			if (url.getPort() != -1) {
				serverHost += ":" + url.getPort();
				if (url.getPort() != 443 && !Boolean.parseBoolean(config.getSslMode())) httpProtocol = "http";
			}
		} catch (MalformedURLException e1) {
			// An unparsable URL leaves the host empty instead of throwing here.
			serverHost = "";
		}

		String urlString = httpProtocol + "://" + serverHost + "/common/uploader/info";

		URI uri = this.getURI(urlString, null);
		HttpPost request = new HttpPost(uri);

		return this.doHttpRequest(request, UploaderInfoResDto.class);
	}

	@Override
	public AuthResDto auth(String userAccount, String password) throws ServerException {

		config = ConfigUtil.readConfig();

		String accessUrl;
		// Port -1 omits the port and uses https; 443 is written out and always uses https; any
		// other port follows sslMode. getBusinesses and authBusiness repeat the same rule.
		switch(config.getPortNo()) {
		case -1:
			accessUrl = "https://" + config.getServerHost() + "/common/uploader/auth";
			break;
		case 443:
			accessUrl = "https://" + config.getServerHost() + ":" + config.getPortNo() + "/common/uploader/auth";
			break;
		default:
			accessUrl = (Boolean.parseBoolean(config.getSslMode()) ? "https" : "http") + "://" + config.getServerHost() + ":" + config.getPortNo() + "/common/uploader/auth";
			break;
		}

		// Credentials are sent as a UTF-8 form body, not in the query string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("password", password));
		URI uri = this.getURI(accessUrl, null);
		HttpPost request = new HttpPost(uri);
		request.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));

		return this.doHttpRequest(request, AuthResDto.class);
	}

	@Override
	public BusinessesResDto getBusinesses() throws ServerException {

		config = ConfigUtil.readConfig();

		String accessUrl;
		switch(config.getPortNo()) {
		case -1:
			accessUrl = "https://" + config.getServerHost() + "/common/uploader/businesses";
			break;
		case 443:
			accessUrl = "https://" + config.getServerHost() + ":" + config.getPortNo() + "/common/uploader/businesses";
			break;
		default:
			accessUrl = (Boolean.parseBoolean(config.getSslMode()) ? "https" : "http") + "://" + config.getServerHost() + ":" + config.getPortNo() + "/common/uploader/businesses";
			break;
		}

		URI uri = this.getURI(accessUrl, null);
		HttpPost request = new HttpPost(uri);

		return this.doHttpRequest(request, BusinessesResDto.class);
	}

	@Override
	public AuthBusinessResDto authBusiness(Integer businessId) throws ServerException {

		config = ConfigUtil.readConfig();

		String accessUrl;
		switch(config.getPortNo()) {
		case -1:
			accessUrl = "https://" + config.getServerHost() + "/common/uploader/auth_business";
			break;
		case 443:
			accessUrl = "https://" + config.getServerHost() + ":" + config.getPortNo() + "/common/uploader/auth_business";
			break;
		default:
			accessUrl = (Boolean.parseBoolean(config.getSslMode()) ? "https" : "http") + "://" + config.getServerHost() + ":" + config.getPortNo() + "/common/uploader/auth_business";
			break;
		}

		// Unlike the credentials in auth, the business id travels in the query string of the POST,
		// added by getURI.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("businessId", businessId.toString());
		URI uri = this.getURI(accessUrl, paramMap);
		HttpPost request = new HttpPost(uri);

		AuthBusinessResDto res = this.doHttpRequest(request, AuthBusinessResDto.class);

		// the host is the part of the returned URL before "/sso"
		String restateHost = res.getUrl();
		// The returned URL must contain "/sso", and the cut is made at its last occurrence: for
		// example, h/app/sso/x/sso/y gives h/app/sso/x.
		restateHost = restateHost.substring(0, restateHost.lastIndexOf("/sso"));
		// Stored globally so that upload can build its /file endpoint from it.
		ApplicationProperties.getInstance().setRestateHost(restateHost);

		return res;
	}

	@Override
	public boolean authRestate(String authUrl) throws ServerException {

		// Uses the given URL as is, without Config, and sends a GET rather than the POST used
		// elsewhere.
		URI uri = this.getURI(authUrl, null);
		HttpGet request = new HttpGet(uri);

		try {
			HttpResponse response = client.execute(request);

			// A 200 returns true, a 403 throws, and any other status falls through to return false
			// once the connection is released.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) return true;
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				throw new UnAuthorizedException();
			}

		} catch(UnAuthorizedException e) {
			// Passed on unchanged; without this clause, the catch below would wrap it in a plain
			// ServerException.
			throw e;
		} catch (Exception e) {
			throw new ServerException(e);
		} finally {
			request.releaseConnection();
		}

		return false;
	}

	@Override
	public void upload(File uploadFile) throws ServerException {

		String contentType = null;
		try {
			// An I/O failure while probing aborts the upload before any request is sent.
			contentType = Files.probeContentType(uploadFile.toPath());
		} catch (IOException e) {
			throw new ServerException(e);
		}

		// Relies on the host stored by the last successful authBusiness.
		String url = ApplicationProperties.getInstance().getRestateHost() + "/file";
		HttpPost request = new HttpPost(url);

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addBinaryBody("file", uploadFile);
		// The name is sent as UTF-8 text so that non-ASCII file names keep their characters.
		builder.addTextBody("name", uploadFile.getName(), ContentType.create("text/plain", StandardCharsets.UTF_8));
		// probeContentType returns null when it cannot detect a type, and application/octet-stream
		// is sent in that case.
		builder.addTextBody("contentType", contentType != null ? contentType : ContentType.APPLICATION_OCTET_STREAM.getMimeType());
		// lastModified is milliseconds since the epoch, or 0 if the file does not exist or cannot
		// be read.
		builder.addTextBody("timestamp", String.valueOf(uploadFile.lastModified()));

		request.setEntity(builder.build());

		try {
			// Only the status matters here: any status other than 200 throws, and the returned
			// response is ignored.
			this.doHttpRequest(request);
		} finally {
			request.releaseConnection();
		}
	}

	@Override
	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * Appends paramMap entries as query parameters, and null adds none; a malformed URL surfaces
	 * as ServerException.
	 */
	private URI getURI(String url, Map<String, String> paramMap) throws ServerException {
		try {

			URIBuilder builder = new URIBuilder(url);

			if (paramMap != null) {
				paramMap.forEach((key, value) -> builder.addParameter(key, value));
			}

			return builder.build();
		} catch(Exception e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Returns the response only on 200. For any other status it first consumes the body to free
	 * the connection, then throws. A ServerException thrown here is caught by the generic clause
	 * and rewrapped, so callers see it as the cause of a new ServerException, while
	 * UnAuthorizedException passes through unchanged.
	 */
	private HttpResponse doHttpRequest(HttpUriRequest request) throws ServerException {
		try {
			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				EntityUtils.consumeQuietly(response.getEntity());
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
					throw new UnAuthorizedException();
				}
				throw new ServerException();
			}

			return response;
		} catch(UnAuthorizedException e) {
			// Passed through the same way, so callers can tell a 403 from other failures.
			throw e;
		} catch (Exception e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Reads the 200 response body with a fresh Jackson ObjectMapper into responseType; a body that
	 * does not map onto that type becomes ServerException.
	 */
	private <T> T doHttpRequest(HttpUriRequest request, Class<T> responseType) throws ServerException {
		try {
			HttpEntity entity = this.doHttpRequest(request).getEntity();

			return new ObjectMapper().readValue(entity.getContent(), responseType);
		} catch(UnAuthorizedException e) {
			throw e;
		} catch (Exception e) {
			throw new ServerException(e);
		}
	}

}
