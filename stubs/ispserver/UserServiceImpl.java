/*
 * Stand-in for the ISP's SOAP user service (WsUserService), part of the stand-in server that
 * IspServer starts on 127.0.0.1. Users come from the users file, read on each request.
 */
package ispserver;

import com.ralretra.webservice.WsUserService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

/**
 * Answers the SOAP user lookups by reading the users properties file again on each call and
 * returning a JSON string. An IP that is null or not in the file gives success false and a null
 * userTestInfo.
 */
@WebService(endpointInterface = "com.ralretra.webservice.WsUserService", targetNamespace = "http://webservice.ralretra.com/")
public class UserServiceImpl implements WsUserService {

	@Resource
	private WebServiceContext context;

	private final String usersFile;

	public UserServiceImpl(String usersFile) {
		this.usersFile = usersFile;
	}

	private HttpServletRequest request() {
		return (HttpServletRequest) context.getMessageContext().get(MessageContext.SERVLET_REQUEST);
	}

	public String getClientIp() {
		return request().getRemoteAddr();
	}

	public String getClientPort() {
		return String.valueOf(request().getRemotePort());
	}

	public String getUserTestInfo(String userIP) {
		return getUserTestInfoNewByIPPort(userIP, null, null);
	}

	public String getUserTestInfoNew(String userIP, String version) {
		return getUserTestInfoNewByIPPort(userIP, null, version);
	}

	public String getUserTestInfoNewByIPPort(String userIP, String userPort, String version) {
		JSONObject reply = new JSONObject();
		Properties users = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(usersFile), "UTF-8")) {
			users.load(in);
		} catch (IOException e) {
			reply.put("success", false);
			reply.put("errorMessage", "用户数据读取失败：" + e.getMessage());
			return reply.toString();
		}
		String user = userIP == null ? null : users.getProperty(userIP);
		if (user == null) {
			reply.put("success", false);
			reply.put("errorMessage", "未查询到IP为" + userIP + "的宽带用户，暂不能测速。");
			reply.put("userTestInfo", JSONNull.getInstance());
		} else {
			JSONObject info = new JSONObject();
			info.put("ip", userIP);
			info.putAll(JSONObject.fromObject(user));
			reply.put("success", true);
			reply.put("errorMessage", "");
			reply.put("userTestInfo", info);
		}
		System.out.println("user " + userIP + ":" + userPort + " (" + version + "): " + reply);
		return reply.toString();
	}
}
