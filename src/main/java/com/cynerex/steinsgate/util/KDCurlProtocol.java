package com.cynerex.steinsgate.util;

/**
 * A node that KDCurlTo can curl: the curl value is the page's turn position.
 */
public interface KDCurlProtocol
{
	float getCurlValue();

	void setCurlValue(float curlvalue);
}
