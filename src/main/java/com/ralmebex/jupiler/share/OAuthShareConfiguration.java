/*
 * Supplies OAuthShare with endpoint URLs, the callback URL and scheme, the consumer key and
 * secret, and the saved token pair, which it rewrites after a new authorization.
 */
package com.ralmebex.jupiler.share;

public interface OAuthShareConfiguration {

	public String getAuthorizeUrl();
	
	public String getCallbackUrl();
	
	public String getCallbackScheme();
	
	public String getConsumerKey();
	
	public String getConsumerSecret();
	
	public String getRequestUrl();
	
	public String getToken();

	public String getTokenAccessUrl();

	public String getTokenSecret();

	public void setToken(String token);

	public void setTokenSecret(String tokenSecret);
}
