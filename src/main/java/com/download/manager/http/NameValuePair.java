/*
 * Holds one header name and value; HttpRequest keeps a list of these.
 */
package com.download.manager.http;

public class NameValuePair
{

	public String name;
	public String value;

	public NameValuePair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}
