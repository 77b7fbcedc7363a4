package stub.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's backend (which cannot be had): one HTTP server on 127.0.0.1:80 and one
 * HTTPS server on 127.0.0.1:443, routed by path whatever the host name (stubs/hosts points every
 * host the app names here). The HTTPS key is the keystore named by -Dstub.keystore (default
 * target/stub-backend.jks), made with keytool for every host in stubs/hosts when missing.
 * Run alone: java -cp target/test-classes stub.backend.Backend (from the project folder).
 */
public class Backend {
    private static final String PASSWORD = "changeit";
    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        Router router = new Router();
        Account.register(router);
        Family.register(router);
        Devices.register(router);
        Reminders.register(router);
        Diary.register(router);
        try {
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-backend");
                    t.setDaemon(true);
                    return t;
                }
            });
            int httpPort = Integer.getInteger("stub.http.port", 80);
            int httpsPort = Integer.getInteger("stub.https.port", 443);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
            http.createContext("/", router);
            http.setExecutor(pool);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", router);
            https.setExecutor(pool);
            http.start();
            https.start();
            started = true;
            System.out.println("backend: listening on 127.0.0.1:" + httpPort + " (http) and :" + httpsPort + " (https)");
        } catch (Exception e) {
            throw new IllegalStateException("stub backend did not start: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        File file = new File(System.getProperty("stub.keystore", "target/stub-backend.jks"));
        if (!file.isFile()) makeKeystore(file);
        KeyStore ks = null;
        Exception last = null;
        for (String type : new String[] {"PKCS12", "JKS"}) {
            try (InputStream in = new FileInputStream(file)) {
                ks = KeyStore.getInstance(type);
                ks.load(in, PASSWORD.toCharArray());
                break;
            } catch (Exception e) {
                ks = null;
                last = e;
            }
        }
        if (ks == null) throw last;
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** keytool -genkeypair as the pom does, with every host of stubs/hosts as a subject alternative name. */
    private static void makeKeystore(File file) throws IOException, InterruptedException {
        StringBuilder san = new StringBuilder();
        for (String line : Files.readAllLines(new File("stubs/hosts").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (line.trim().startsWith("#") || f.length < 2) continue;
            for (int k = 1; k < f.length; k++) san.append(san.length() == 0 ? "" : ",").append("dns:").append(f[k]);
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        List<String> cmd = new ArrayList<>();
        String[] parts = {System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD,
                "-alias", "stub", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=stub", "-ext", "SAN=" + san};
        for (String p : parts) cmd.add(p);
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0 || !file.isFile()) throw new IOException("keytool failed (" + rc + ") for " + file);
    }
}
