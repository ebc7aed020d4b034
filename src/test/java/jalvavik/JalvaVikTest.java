package jalvavik;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JalvaVikTest {

    //  the class that the served jar starts: it marks that it ran
    public static class Started {
        public static void main(String[] args) throws IOException {
            new File(System.getProperty("java.class.path") + ".started").createNewFile();
        }
    }

    static byte[] _jar;
    static HttpServer _server;
    static String _url;
    static final AtomicInteger _hits = new AtomicInteger();

    @TempDir
    Path _dir;

    @BeforeAll
    static void serveJar() throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Started.class.getName());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, manifest)) {
            String name = Started.class.getName().replace('.', '/') + ".class";
            jar.putNextEntry(new JarEntry(name));
            Files.copy(Paths.get(JalvaVikTest.class.getResource("/" + name).toURI()), jar);
        }
        _jar = bytes.toByteArray();
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", exchange -> {
            _hits.incrementAndGet();
            //  any path but /app.jar is not found
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/app.jar") ? 200 : 404, _jar.length);
            exchange.getResponseBody().write(_jar);
            exchange.close();
        });
        _server.start();
        _url = "http://127.0.0.1:" + _server.getAddress().getPort() + "/app.jar";
    }

    @AfterAll
    static void stop() {
        _server.stop(0);
    }

    @Test
    void twoArgumentsShowTheDialogAndDownloadNothing() {
        int before = _hits.get();
        assertThrows(HeadlessException.class, () -> JalvaVik.main(new String[]{_url, "1715867220"}));
        assertEquals(before, _hits.get());
    }

    @Test
    void downloadsDatesAndStartsTheJar() throws Exception {
        String path = _dir.resolve("app.jar").toString();
        JalvaVik jalvaVik = new JalvaVik();
        jalvaVik.downloadFile(_url, 1715867220, path);
        jalvaVik.launch();
        assertArrayEquals(_jar, Files.readAllBytes(Paths.get(path)));
        assertEquals(1715867220000L, new File(path).lastModified());
        File mark = new File(path + ".started");
        for (int i = 0; i < 300 && !mark.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(mark.exists());
    }

    @Test
    void failedDownloadThrowsAndLeavesNoFile() {
        Path path = _dir.resolve("app.jar");
        for (String url : new String[]{"http://127.0.0.1:1/app.jar", _url + ".missing"}) {
            assertThrows(RuntimeException.class, () -> new JalvaVik().downloadFile(url, 1715867220, path.toString()));
            assertFalse(Files.exists(path));
        }
    }

    @Test
    void downloadTimesItself() {
        HttpFile httpFile = new HttpFile(_url);
        assertTrue(httpFile.download(_dir.resolve("app.jar").toString()));
        assertTrue(httpFile.getElapsedSeconds() > 0);
    }
}
