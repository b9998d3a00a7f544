/*
 * Turns an HTTP response body or a local file into a DOM held in an XmlRspMsg, and both methods
 * parse through the one DocumentBuilder made in the constructor. phrase first sets faultNo from
 * the status code, then parses the body after trimming it. A parse failure overwrites that status
 * code with 4116, so a non-200 response with an unreadable body ends as 4116, not 4114. phraseFile
 * ignores status and reports only 0 or 4116.
 */
package com.dalterex.libs.transport.phraser.third.nvt;

import android.text.TextUtils;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 *XMLRawRspHandler.java</br>
 *
 *<pre>
 *	将FWK消息包解析为xml dom
 *</pre>
 *
 */
public class XMLRawRspHandler implements IRawRspPhraser{
	
	public static final String TAG="XMLRawRspHandler";
	private DocumentBuilder builder;

	public XMLRawRspHandler() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不展开外部实体
		factory.setExpandEntityReferences(false);
		try {
			// If the factory rejects either feature, the exception is swallowed and the builder is
			// still created with the factory's defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性
		}

		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 解析服务请求
	 * @param respXml xml字符串
	 */
	@Override
	public  RspMsg phrase(String respXml, int resCode) {
		XmlRspMsg rspMsg = new XmlRspMsg();
		// A non-200 status is recorded as 4114, but the body is still kept and parsed below.
		if(resCode != HttpURLConnection.HTTP_OK) {
			VLog.e(TAG, "http getResponseCode():"+resCode);
			rspMsg.faultNo = 4114;
		} else {
			rspMsg.faultNo = 0;
		}
		
		rspMsg.dataStr = respXml;
		// A null or empty body skips parsing, so rstDom stays unset and faultNo reflects only the
		// status code.
		if (!TextUtils.isEmpty(rspMsg.dataStr)) {
			// 去掉后面多余字段
			int idx = rspMsg.dataStr.lastIndexOf("<?");
			// Cuts the text at the last "<?" only when it starts past index 20, which keeps a
			// leading declaration at index 0. For example, a second declaration appended at index
			// 300 leaves characters 0 to 299 for the parser.
			if(idx > 20) {
				rspMsg.dataStr = rspMsg.dataStr.substring(0,idx);
			}
			InputStream is = null;
			try {
				is = new ByteArrayInputStream(rspMsg.dataStr.getBytes("utf8"));
				rspMsg.rstDom = builder.parse(is);
			} catch (Exception e) {
				rspMsg.faultNo = 4116;
				VLog.e(TAG, e);
			} finally {
				IoUtils.closeSilently(is);
			}
		}
		return rspMsg;
	}
	
	/**
	 * 解析xml文件
	 * @param file xml文件
	 */
	public XmlRspMsg phraseFile(File file){
		// faultNo is set explicitly on both the success and failure paths, so the constructor
		// argument is always replaced.
		XmlRspMsg rspMsg = new XmlRspMsg(-1);
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(file);
			rspMsg.rstDom = builder.parse(fi);
			rspMsg.faultNo = 0;
		} catch (Exception e) {
			rspMsg.faultNo = 4116;
			VLog.e(TAG, e);
		}finally{
			IoUtils.closeSilently(fi);
		}
		return rspMsg;
	}


}
