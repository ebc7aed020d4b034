package jalvavik;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class JalvaVik {

    private String _downloadUrl;
    private long _timestamp;
    private String _localFilePath;

    public static void main(String[] args) {
        // With no arguments the built-in URL, timestamp and file name are used.
        if (0 == args.length) {
            //  default arguments when none are given
            String downloadUrl = "https://vendor.example/download/latest";
            String timestamp = "1715867220";
            String localFilePath = "JniorSupporter.jar";
            args = new String[]{
                    downloadUrl,
                    timestamp,
                    localFilePath
            };
        }
        // Fewer than three given arguments shows a dialog and returns without downloading.
        if (3 > args.length) {
            JOptionPane.showMessageDialog(null, "MUST provide 3 arguments:  URL, timestamp and local file path");
            return;
        }
        String downloadUrl = args[0];
        String timestamp = args[1];
        String localFilePath = args[2];
        JalvaVik jalvaVik = new JalvaVik();
        try {
            // The timestamp must parse as a long; a NumberFormatException is not caught by either
            // handler below.
            jalvaVik.downloadFile(downloadUrl, Long.parseLong(timestamp), localFilePath);
            jalvaVik.launch();
            // Exit is reached only after the child process has started. On a caught exception main
            // just returns.
            System.exit(0);
        } catch (InterruptedException ex) {
            Logger.getLogger(JalvaVik.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(JalvaVik.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void downloadFile(String downloadUrl, long timestamp, String localFilePath) throws InterruptedException {
        this._downloadUrl = downloadUrl;
        this._timestamp = timestamp;
        this._localFilePath = localFilePath;
        
        HttpFile httpFile = new HttpFile(_downloadUrl);
        // A failed download throws an unchecked exception, so launch is never reached.
        if (!httpFile.download(_localFilePath)) {
            throw new RuntimeException();
        }

        File downloadedFile = new File(_localFilePath);

        // Seconds become milliseconds, e.g. 1715867220 becomes 1715867220000.
        downloadedFile.setLastModified(_timestamp * 1000);
    }

    public void launch() throws IOException {
        String[] cmdArray = new String[]{"java", "-jar", _localFilePath};
        
        String commandString = String.join(", ", cmdArray);
        ProcessBuilder processBuilder = new ProcessBuilder(commandString);

        processBuilder.inheritIO();

        Map<String, String> environment = processBuilder.environment();
        environment.put("JAVA_HOME", System.getProperty("java.home"));

        // The child inherits this console and gets this JVM's java.home as JAVA_HOME.
        processBuilder.command(cmdArray).start();
    }
}
