/*
 * Sends one HTTP or HTTPS request built from public fields and hands back the response text, an
 * error message and a numeric result code. The caller sets the mode flags, URL, body, headers,
 * form fields, params or file data, then either starts the thread or calls doRequest directly.
 * HTTPS connections trust a BKS keystore obtained from CertificateStore. On the first TLS
 * handshake failure, handleSslError refetches the certificate and runs doRequest again. Results
 * reach a subclass through onResult, or a Handler as a Message bundle if one is set.
 */
package com.dravator.uaesdk.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.dravator.uaesdk.network.util.ResourceMessages;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

/**
 * Each instance carries its own configuration and response state. Reusing one for a second request
 * keeps the earlier responseHeaders entries and the sslFallbackTried flag.
 */
public class BaseRequestTask extends Thread
{
	/**
	 * In the shown code only NONE is tested; it skips the custom trust setup, and every other
	 * value loads a certificate for the host.
	 */
	public static enum HostType
	{
		MSWIPETECH, MSWIPEOTASTORE, MSWIPEOTACOM, F2A2MSWIPEOTASTORE, MCHARGEMSWIPEOTASTORE, MCARDAPI, MSWIPEAPI, MSWIPETECHCOIN, APUMSWIPEOTA, APMSWIPEOTA, MCARDS, EMIMCARDS, EMITOKEN, MSWIPEMOMO, BPCL, IIFL, NONE
	};

	/**
	 * Chooses the Content-Type for the JSON and raw-body modes. Both JSON and SOAP_XML end up as
	 * application/json when the json flag is set.
	 */
	public static enum ContentType
	{
		SOAP_XML, XML, JSON, OCTET_STREAM, NONE
	};

	// default parameters
	public boolean doOutput = false;
	/**
	 * Sends bodyBytes or bodyString as-is with a contentType-based type, instead of
	 * form-urlencoded, in the non-json body mode.
	 */
	public boolean rawBody = false;
	public boolean json = false;
	/**
	 * With doOutput and without postRequest, switches the body to multipart/form-data built from
	 * formFields and fileData.
	 */
	public boolean sendHeaders = false;
	public boolean verbose = false;
	/**
	 * Takes precedence over every other mode and always issues a PUT with bodyString as JSON.
	 */
	public boolean skipRequest = false;
	/**
	 * With doOutput, writes params as an encoded query-style body instead of bodyString.
	 */
	public boolean postRequest = false;
	public boolean useRawParams = false;
	public HostType server = HostType.MSWIPETECH;
	public ContentType contentType = ContentType.SOAP_XML;

	public String urlString = "";
	public String bodyString = "";
	/**
	 * When non-null, sent in place of bodyString in the body mode.
	 */
	public byte[] bodyBytes = null;
	private boolean autoReconnect = true;
	private boolean verifyHost = true;
	private Handler handler = null;
	private Context context = null;

	public Hashtable<String, String> headers = new Hashtable<String, String>();
	public Hashtable<String, String> formFields = new Hashtable<String, String>();
	public Hashtable<String, String> params = new Hashtable<String, String>();

	/**
	 * Names of response headers to capture. Only those with a non-empty value are copied into
	 * responseHeaders.
	 */
	public ArrayList<String> responseHeaderNames = new ArrayList<String>();

	public Hashtable<String, String> responseHeaders = new Hashtable<String, String>();

	public ArrayList<byte[]> fileData = new ArrayList<byte[]>();
	/**
	 * Used as the part name per file index when fileName is empty, so it needs at least as many
	 * entries as fileData.
	 */
	public ArrayList<String> fileNames = new ArrayList<String>();

	private String boundaryDash = "--";
	private String lineEnd = "\r\n";

	public String fileName = "";
	public String filePath = "";
	private StringBuffer errorMessage;

	/**
	 * Set by handleSslError so a second handshake failure is reported as an error instead of
	 * retrying forever.
	 */
	private boolean sslFallbackTried = false;

	/**
	 * The context is needed for the timeout preference, message lookup, certificate storage and
	 * the main-looper toast.
	 */
	public BaseRequestTask(Context context)
	{
		this.context = context;
	}

	/**
	 * Joins entries with '&' in Hashtable iteration order, not insertion order. For example {"a
	 * b": "x&y"} becomes "a+b=x%26y".
	 */
	private String encodeUrlParams(Hashtable<String, String> params) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		boolean Firstparam = true;

		for (Entry<String, String> pair : params.entrySet())
		{
			if (Firstparam)
				Firstparam = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Same layout as encodeUrlParams but without escaping, so a value containing '&' or '=' splits
	 * into extra pairs on the server.
	 */
	private String encodeRawParams(Hashtable<String, String> params) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		boolean Firstparam = true;

		for (Entry<String, String> pair : params.entrySet())
		{
			if (Firstparam)
				Firstparam = false;
			else
				result.append("&");

			result.append(pair.getKey());
			result.append("=");
			result.append(pair.getValue());
		}

		return result.toString();
	}

	/**
	 * Each exception type maps to its own result code: 700, 801 to 805 or 701. A successful 200
	 * yields 0, and other HTTP codes are passed through unchanged.
	 */
	public void doRequest()
	{
		// used in error handling
		errorMessage = new StringBuffer();

		int resultCode = 0;
		HttpURLConnection connection = null;
		URL url = null;

		BufferedOutputStream os = null;
		OutputStreamWriter out = null;
		BufferedInputStream is = null;
		StringBuffer result = new StringBuffer();

		try
		{
			url = new URL(urlString);
			if (Build.VERSION.SDK_INT < 8)
			{
				System.setProperty("http.keepAlive", "false");
			}
			// This is a JVM-wide system property, so it turns off connection reuse for every URL
			// connection in the process, not just this one.
			System.setProperty("http.keepAlive", "false");

			URLConnection urlConnection = url.openConnection();

			if (urlConnection instanceof URLConnection)
			{
				// Only https URLs get the keystore-backed context. Plain http goes straight to the
				// HttpURLConnection cast.
				if (url.getProtocol().toLowerCase().equals("https"))
				{
					SSLContext sslCtx = createSslContext(url.getHost());
					connection = (HttpsURLConnection) urlConnection;

					// A null context, returned for HostType.NONE, leaves the platform's default
					// socket factory and trust in place.
					if (sslCtx != null)
					{
						if (Build.VERSION.SDK_INT <= 19)
						{
							((HttpsURLConnection) connection).setSSLSocketFactory(new LegacySSLSocketFactory(sslCtx.getSocketFactory()));
						}
						else
						{
							((HttpsURLConnection) connection).setSSLSocketFactory(sslCtx.getSocketFactory());
						}
					}
				}
				else
				{
					connection = ((HttpURLConnection) urlConnection);
				}
			}
			else
			{
				errorMessage.append(ResourceMessages.getMessage(context, 10006));
			}

			// without a connection only the error message is reported
			if (connection != null)
			{
				int timeout = 60000;
				try
				{
					// The stored value is treated as seconds. The default 60 becomes 60000 ms, and
					// any failure reading preferences also falls back to 60000.
					SharedPreferences pre = context.getSharedPreferences("mswipeprefrences", context.MODE_PRIVATE);
					timeout = pre.getInt("timeout", 60);
					timeout = timeout * 1000;
				}
				catch (Exception e)
				{
					timeout = 60000;
				}

				// Connect time is fixed at 15 s regardless of the preference; only the read
				// timeout is configurable.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(timeout);

				// The PUT body goes through an OutputStreamWriter without a charset, so it is
				// encoded with the platform default.
				if (skipRequest)
				{
					connection.setRequestMethod("PUT");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					out = new OutputStreamWriter(connection.getOutputStream());

					out.write(bodyString);
					out.flush();
					out.close();
				}
				else if (doOutput)
				{
					connection.setDoOutput(true);
					connection.setDoInput(true);

					// Without postRequest, the body is either multipart (sendHeaders) or a single
					// bodyBytes/bodyString payload. With it, params are written.
					if (!postRequest)
					{
						if (sendHeaders)
						{
							if (headers != null)
							{
								if (headers.size() > 0)
								{
									for (Entry<String, String> pair : this.headers.entrySet())
									{
										connection.setRequestProperty(pair.getKey(), pair.getValue());
									}
								}
							}

							// Set after the custom headers, so it replaces any custom header of
							// the same name, and the boundary must match the one used in every
							// part.
							connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + getBoundary());
							OutputStream outs = connection.getOutputStream();

							StringBuffer sb = new StringBuffer();
							String str = buildMultipartFields(getBoundary());
							sb.append(str);

							// Writes all form fields, then for each file its part header, its raw
							// bytes and a CRLF, then the closing delimiter "--boundary--".
							outs.write(str.getBytes());
							for (int j = 0; j < fileData.size(); j++)
							{
								byte[] data = fileData.get(j);

								str = buildFilePart(j);
								outs.write(str.getBytes());

								sb.append(str);

								if (data != null)
								{
									// Copies in 1024-byte chunks, shrinking the last one. For 2500
									// bytes it writes 1024, 1024, then 452 and stops at i = 2500.
									// Zero-length data writes 0 bytes and exits at once.
									int i = 0, bufferSize = 1024;
									for (;;)
									{
										try
										{
											if (i + bufferSize > data.length)
											{
												bufferSize = data.length - i;
											}

											outs.write(data, i, bufferSize);
											i += bufferSize;

											if (i >= data.length)
												break;
										}
										catch (Exception e)
										{
											break;
										}
									}
								}

								str = lineEnd;
								outs.write(str.getBytes());
								sb.append(str);
							}

							str = boundaryDash + getBoundary() + boundaryDash + lineEnd;
							outs.write(str.getBytes());
							sb.append(str);

							outs.close();
						}
						else
						{
							// doOutput is already true here, so json alone selects this branch.
							// Custom headers are applied after the type, so they can override it.
							if (doOutput && json)
							{
								if (contentType == ContentType.OCTET_STREAM)
									connection.setRequestProperty("Content-Type", "application/octet-stream");
								else if (contentType == ContentType.XML)
									connection.setRequestProperty("Content-Type", "application/xml");
								else
									connection.setRequestProperty("Content-Type", "application/json");

								if (headers != null && headers.size() > 0)
								{
									for (Entry<String, String> pair : headers.entrySet())
									{
										connection.setRequestProperty(pair.getKey(), pair.getValue());
									}
								}
							}
							else
							{
								// When rawBody is false the body is labelled form-urlencoded even
								// though it is bodyString or bodyBytes sent unchanged.
								if (!rawBody)
								{
									connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
								}
								else
								{
									// In raw mode only JSON also applies the custom headers.
									// OCTET_STREAM, XML and SOAP_XML send just their fixed type
									// headers.
									if (contentType == ContentType.OCTET_STREAM)
										connection.setRequestProperty("Content-Type", "application/octet-stream");
									else if (contentType == ContentType.XML)
									{
										connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8;");
										connection.setRequestProperty("Accept", "application/xml;");
									}
									else if (contentType == ContentType.JSON)
									{
										connection.setRequestProperty("accept-language", "en-US,en;q=0.8");
										connection.setRequestProperty("content-type", "application/json");
										connection.setRequestProperty("accept", "*/*");

										if (headers != null)
										{
											for (Entry<String, String> pair : headers.entrySet())
											{
												connection.setRequestProperty(pair.getKey(), pair.getValue());
											}
										}
									}
									else
									{
										if (json)
										{
											connection.setRequestProperty("Content-Type", "application/json");
										}
										else
										{
											connection.setRequestProperty("Content-Type", "application/soap+xml;");
										}
									}
								}
							}

							byte[] bytes = null;

							// bodyBytes wins over bodyString. Fixed-length streaming sets
							// Content-Length to the byte count up front, so exactly that many
							// bytes must be written.
							if (bodyBytes != null)
								bytes = bodyBytes;
							else
								bytes = bodyString.getBytes("UTF-8");

							connection.setFixedLengthStreamingMode(bytes.length);
							os = new BufferedOutputStream(connection.getOutputStream());

							os.write(bytes);
							os.flush();
							os.close();
						}
					}
					else
					{
						// No Content-Type is set in this branch, so the connection's default
						// applies. The raw variant writes with the platform default charset, the
						// other with UTF-8.
						if (!useRawParams)
						{
							OutputStream out1 = connection.getOutputStream();

							BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out1, "UTF-8"));

							writer.write(encodeUrlParams(params));
							writer.flush();
							writer.close();
							out1.close();
						}
						else
						{
							OutputStream out1 = connection.getOutputStream();
							BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out1));

							writer.write(encodeRawParams(params));
							writer.flush();
							writer.close();
							out1.close();
						}
					}
				}
				else
				{
					// Reached only when neither skipRequest nor doOutput is set. A GET is opened
					// explicitly here; the other modes connect when their output stream is first
					// requested.
					connection.setAllowUserInteraction(false);
					connection.setRequestMethod("GET");
					if (json)
					{
						connection.setRequestProperty("Content-Type", "application/json");
					}
					connection.setInstanceFollowRedirects(true);
					connection.connect();
				}

				String resultMessage = "";
				// getResponseCode completes the exchange for the body modes and fetches the status
				// line used below.
				resultCode = connection.getResponseCode();
				resultMessage = connection.getResponseMessage();
				if (this.responseHeaderNames != null && this.responseHeaderNames.size() > 0)
				{
					for (int i = 0; i < this.responseHeaderNames.size(); i++)
					{
						String key = this.responseHeaderNames.get(i);
						String val = connection.getHeaderField(key);

						if (val != null && val.length() > 0)
							this.responseHeaders.put(key, val);
					}
				}

				// For 200 the body is always read. Other codes are read only in json mode: from
				// the input stream for 2xx/3xx, from the error stream otherwise.
				if (resultCode == HttpURLConnection.HTTP_OK)
				{
					is = new BufferedInputStream(connection.getInputStream());
				}
				else
				{
					if (json)
					{
						if (resultCode >= 200 && resultCode < 400)
						{
							is = new BufferedInputStream(connection.getInputStream());
						}
						else
						{
							is = new BufferedInputStream(connection.getErrorStream());
						}
					}
					else
					{
						// Without json, 201, 401 and 400 put the status message into both result
						// and errorMessage. Any other non-200 code becomes a prefixed error with
						// the code and message, and no body is read.
						if (resultCode == HttpURLConnection.HTTP_CREATED || resultCode == HttpURLConnection.HTTP_UNAUTHORIZED)
						{
							result.append(connection.getResponseMessage());
							errorMessage.append(resultMessage);
						}
						else if (resultCode == HttpURLConnection.HTTP_BAD_REQUEST)
						{
							result.append(connection.getResponseMessage());
							errorMessage.append(resultMessage);
						}
						else
						{
							errorMessage.append(ResourceMessages.getMessage(context, 10001) + resultCode + " " + resultMessage);
						}
					}

				}
				// The stream is read one byte at a time and decoded as UTF-8 only after all bytes
				// are collected.
				if (is != null)
				{
					ByteArrayOutputStream bArrayOS = new ByteArrayOutputStream();
					int ch = is.read();
					while (ch != -1)
					{
						bArrayOS.write((byte) ch);
						ch = is.read();
					}
					// here we do memory copy which might shoot memory
					// consumption for large data streams.
					result.append(bArrayOS.toString("UTF-8"));
					bArrayOS.close();
					is.close();

					// a plain 200 response reports code 0
					if (resultCode == HttpURLConnection.HTTP_OK)
					{
						// Only 200 is rewritten. A json-mode 201 or 404 keeps its HTTP code as the
						// result code.
						resultCode = 0;
					}

					// return nodata for 204 response code
					if (resultCode == HttpURLConnection.HTTP_NO_CONTENT)
					{
						// Reached only in json mode, because without json a 204 takes the generic
						// error path and leaves is null.
						errorMessage.append("no data found");
					}
				}
			}
		}
		catch (MalformedURLException me)
		{
			// The more specific IOException subclasses are caught ahead of IOException so each
			// gets its own code. A bad URL gives 700.
			me.printStackTrace();
			String errorMsg = (me.getLocalizedMessage() == null) ? "" : ", " + me.getLocalizedMessage();

			errorMessage.append(ResourceMessages.getMessage(context, 10001) + errorMsg);
			resultCode = 700;
		}
		catch (UnknownHostException ue)
		{
			// An unresolvable host gives 801 when ResourceMessages reports no network, otherwise
			// 805.
			if (!ResourceMessages.isNetworkAvailable(context))
			{
				errorMessage.append(ResourceMessages.getMessage(context, 10001) + " (801), " + ResourceMessages.getMessage(context, 801));
				resultCode = 801;
			}
			else
			{
				errorMessage.append(ResourceMessages.getMessage(context, 10001) + " (805), " + ResourceMessages.getMessage(context, 805));

				resultCode = 805;
			}
			ue.printStackTrace();
		}
		catch (SocketTimeoutException te)
		{
			String msg = "";
			te.printStackTrace();
			msg = (te.getLocalizedMessage() == null) ? "" : ", " + te.getLocalizedMessage();

			// Read timeouts are told apart from connect timeouts only by the exception text. A
			// message containing "read timed out" gives 804, anything else 803.
			if (te.getLocalizedMessage() != null && te.getLocalizedMessage().toLowerCase().contains("read timed out"))
			{
				errorMessage.append(ResourceMessages.getMessage(context, 10001) + " (804)" + msg);
				resultCode = 804;
			}
			else
			{
				errorMessage.append(ResourceMessages.getMessage(context, 10001) + " (803)" + msg);
				resultCode = 803;
			}
		}
		catch (ConnectException ce)
		{
			// A refused or failed connect gives 801 without network, or 802 with it.
			if (!ResourceMessages.isNetworkAvailable(context))
			{
				errorMessage.append(ResourceMessages.getMessage(context, 10001) + " (801), " + ResourceMessages.getMessage(context, 801));

				resultCode = 801;
			}
			else
			{
				errorMessage.append(ResourceMessages.getMessage(context, 10001) + " (802), " + ResourceMessages.getMessage(context, 802));

				ce.printStackTrace();
				resultCode = 802;
			}
		}
		catch (IOException ie)
		{
			// The retry runs inside this catch. This call then returns without reporting, so only
			// the retry's result is delivered, and this call's finally block runs after the retry
			// finishes.
			if (ie instanceof SSLHandshakeException && !sslFallbackTried)
			{
				handleSslError(context, url);
				return;
			}

			String msg = (ie.getLocalizedMessage() == null) ? "" : ", " + ie.getLocalizedMessage();

			errorMessage.append(ResourceMessages.getMessage(context, 10001) + " (701)" + msg);
			ie.printStackTrace();

			// Any other I/O failure, including a second handshake failure after the fallback, is
			// reported as 701.
			resultCode = 701;
		}
		catch (Exception e)
		{
			String errorMsg = "";
			errorMsg = (e.getLocalizedMessage() == null) ? "" : ", " + e.getLocalizedMessage();

			{
				// add client error code if exception happens
				resultCode = 700;
			}
			errorMessage.append(ResourceMessages.getMessage(context, 10001) + " (" + resultCode + ")" + errorMsg);

			e.printStackTrace();
		}
		finally
		{
			// Streams are closed and the connection disconnected on every path, with close errors
			// ignored since the result is already decided.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
				}
			}
			if (os != null)
			{
				try
				{
					os.flush();
					os.close();
				}
				catch (Exception e)
				{
				}
			}
			if (out != null)
			{
				try
				{
					out.flush();
					out.close();
				}
				catch (Exception e)
				{
				}
			}
			if (connection != null)
			{
				try
				{
					connection.disconnect();
				}
				catch (Exception e)
				{
				}
			}
		}

		String errorMessages = errorMessage.toString();

		// For the network codes the accumulated text is replaced by the message for that code,
		// formatted with the code as its argument. For example, code 802 formats message 802 with
		// "802".
		if (resultCode == 801)
			errorMessages = String.format(ResourceMessages.getMessage(context, 801), "" + resultCode);
		else if (resultCode == 802)
			errorMessages = String.format(ResourceMessages.getMessage(context, 802), "" + resultCode);
		else if (resultCode == 805)
			errorMessages = String.format(ResourceMessages.getMessage(context, 805), "" + resultCode);
		else if (resultCode == 804)
			errorMessages = String.format(ResourceMessages.getMessage(context, 804), "" + resultCode);
		else if (resultCode == 803)
			errorMessages = String.format(ResourceMessages.getMessage(context, 803), "" + resultCode);

		// Without a Handler the result goes to onResult on the calling thread. Otherwise a Message
		// with what 0 carries the keys httperror, networkErrCode and responsedata.
		if (handler == null)
			onResult(result.toString(), errorMessages, "" + resultCode);
		else
		{
			Message msg = new Message();

			Bundle message = new Bundle();
			msg.what = 0;
			message.putString("httperror", errorMessages);
			message.putString("networkErrCode", "" + resultCode);
			message.putString("responsedata", result.toString());

			msg.setData(message);
			handler.sendMessage(msg);
		}
	}

	/**
	 * No-op hook for subclasses. Codes arrive as strings, with "0" meaning a plain 200.
	 */
	protected void onResult(String responseText, String errorMessage, String errorCode)
	{

	}

	@Override
	public void run()
	{
		doRequest();
	}

	/**
	 * Each field becomes its own part with a blank line before the value. For example, "id"="7"
	 * produces the delimiter line, a Content-Disposition line naming id, a blank line, then 7 and
	 * CRLF.
	 */
	String buildMultipartFields(String boundary)
	{
		StringBuffer header = new StringBuffer();

		Enumeration<String> e = formFields.keys();
		while (e.hasMoreElements())
		{
			String name = e.nextElement();
			String value = formFields.get(name);

			header.append(boundaryDash + getBoundary() + lineEnd);
			header.append("Content-Disposition: form-data; name=\"");
			header.append(name);
			header.append("\"\r\n");
			header.append("\r\n");
			header.append(value);
			header.append("\r\n");
		}

		return header.toString();
	}

	/**
	 * Fixed constant that must appear unchanged in the Content-Type header and in every part
	 * delimiter.
	 */
	String getBoundary()
	{
		return "----V2ymHFg03ehbqgZCaKO6jy";
	}

	/**
	 * Index is zero-based and i is one-based. With nothing set, index 0 gives name fileUpload1 and
	 * filename filename1.jpg as image/jpg. With filePath "/sdcard/pic.png", the filename is
	 * pic.png and the type comes from MimeTypeMap. fileName and filePath give the same header to
	 * every file.
	 */
	String buildFilePart(int index)
	{
		String name = "";
		String filename = "";
		String contentType = "image/jpg";

		int i = index + 1;

		if (fileName != null && fileName.length() > 0 && filePath != null && filePath.length() > 0)
		{
			name = fileName;
			filename = filePath.substring(filePath.lastIndexOf("/") + 1);
			String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);

			if (extension != null)
			{
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				if (mimeType != null)
					contentType = mimeType;
			}
		}
		else if (fileName != null && fileName.length() > 0)
		{
			name = fileName;
			filename = "filename" + i + ".jpg";
		}
		else if (fileNames != null && fileNames.size() > 0)
		{
			name = fileNames.get(i - 1);
			filename = "filename" + i + ".jpg";
		}
		else
		{
			name = "fileUpload" + i;
			filename = "filename" + i + ".jpg";
		}

		StringBuffer header = new StringBuffer();

		header.append(boundaryDash + getBoundary() + lineEnd);
		header.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"" + lineEnd);
		header.append("Content-Type: " + contentType + lineEnd);
		header.append(lineEnd);

		return header.toString();
	}

	public void handleSslError(final Context context, final URL url)
	{
		// The ToastRunnable is posted to the main looper because this code usually runs on the
		// worker thread.
		Handler toastHandler = new Handler(context.getMainLooper());
		Runnable runnable = new ToastRunnable(this, context);
		toastHandler.post(runnable);

		// Set before the retry so that doRequest's handshake handler will not call back here a
		// second time.
		sslFallbackTried = true;
		try
		{
			// A fetch failure is only logged, and the retry still runs with whatever certificate
			// CertificateStore then holds.
			CertificateStore.fetchCertificate(context, url.getHost());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		doRequest();
	}

	/**
	 * The parameter receives the URL host, not a server type. Only NONE returns null.
	 */
	private SSLContext createSslContext(String serverType) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, KeyManagementException, UnrecoverableKeyException
	{
		if (server == HostType.NONE)
		{
			return null;
		}

		String encodedServerCertificate = CertificateStore.getEncodedCertificate(context, server == HostType.NONE, serverType);

		// Load serverkeyStore
		KeyStore keyStore = KeyStore.getInstance("BKS");
		byte[] bytes = null;

		// The stored certificate text is Base64 of a BKS keystore, loaded with a fixed password.
		bytes = Base64.decode(encodedServerCertificate, Base64.DEFAULT);

		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		char[] password = "KEYSTORE_PASSWORD".toCharArray();
		keyStore.load(bis, password);
		bis.close();

		// Create tmanager
		TrustManagerFactory tmf = null;
		tmf = TrustManagerFactory.getInstance("X509");
		tmf.init(keyStore);

		// Create SSL context
		SSLContext ctx = SSLContext.getInstance("TLS");
		// No key managers are given, so no client certificate is offered. Trust comes solely from
		// the loaded keystore, replacing the system roots for this connection.
		ctx.init(null, tmf.getTrustManagers(), null);

		return ctx;
	}
}
