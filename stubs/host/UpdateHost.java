/*
 * Stand-in for the web host that the TV guide updates are published on: an
 * FTP server (Apache FtpServer) that stores the uploads in a folder, and an
 * HTTP server with basic authentication that serves that same folder, both
 * on this machine for the account of the settings /data/ftp.dat.
 */
package host;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.galbetec.undistributed.CryptoUtil;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

public class UpdateHost {

	/** The port of the HTTP server, named in the URLs of /data/net.dat. */
	public static final int HTTP_PORT = 8088;

	private final FtpServer ftpServer;
	private final HttpServer httpServer;

	/**
	 * Starts both servers on 'folder' and keeps serving.
	 */
	public static void main(String[] args) throws Exception {
		new UpdateHost(new File(args[0]));
		System.out.println("Serving " + args[0] + " by FTP and HTTP ...");
	}

	public UpdateHost(final File folder) throws Exception {
		folder.mkdirs();
		final Properties account =
			CryptoUtil.getUncryptedProperties(UpdateHost.class.getResourceAsStream("/data/ftp.dat"));
		FtpServerFactory ftpFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(Integer.parseInt(account.getProperty("port")));
		ftpFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(account.getProperty("login"));
		user.setPassword(account.getProperty("password"));
		user.setHomeDirectory(folder.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		ftpFactory.getUserManager().save(user);
		ftpServer = ftpFactory.createServer();
		ftpServer.start();

		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
		httpServer.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, file.length());
			OutputStream out = exchange.getResponseBody();
			Files.copy(file.toPath(), out);
			out.close();
		}).setAuthenticator(new BasicAuthenticator("updates") {
			public boolean checkCredentials(String login, String password) {
				return login.equals(account.getProperty("login"))
					&& password.equals(account.getProperty("password"));
			}
		});
		httpServer.start();
	}

	public void stop() {
		ftpServer.stop();
		httpServer.stop(0);
	}
}
