package com.valteno.jsf;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts the example web app (example/, with stubs/ served at /stubs) in embedded Tomcat on
 * 127.0.0.1, with the library's own classes and MyFaces on the class path.
 */
public class ExampleServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port).getServer().await();
	}

	/**
	 * Starts Tomcat on the port (0 for any free one); each extra folder is laid over the web app's root.
	 */
	public static Tomcat start(int port, String... extraFolders) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setHostname("127.0.0.1");
		tomcat.setPort(port);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		// The web app sees the classes of this class path, also where a tool such as exec:java loaded it.
		tomcat.getServer().setParentClassLoader(ExampleServer.class.getClassLoader());
		Context context = tomcat.addWebapp("", new File("example").getAbsolutePath());
		// The tag library's TLD lies in target/classes/META-INF, a folder and not a jar.
		((StandardJarScanner) context.getJarScanner()).setScanAllDirectories(true);
		WebResourceRoot resources = new StandardRoot(context);
		resources.addPreResources(new DirResourceSet(resources, "/stubs", new File("stubs").getAbsolutePath(), "/"));
		for (String folder : extraFolders) {
			resources.addPreResources(new DirResourceSet(resources, "/", new File(folder).getAbsolutePath(), "/"));
		}
		context.setResources(resources);
		tomcat.start();
		System.out.println("Example at http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/index.jsf");
		return tomcat;
	}
}
