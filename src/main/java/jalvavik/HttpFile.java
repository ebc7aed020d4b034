package jalvavik;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Downloads one URL to a local file and records how long a successful download took.
 */
public class HttpFile {

    private final String _urlString;
    private double _elapsedSeconds;

    public HttpFile(String urlString) {
        this._urlString = urlString;
    }

    public double getElapsedSeconds() {
        return _elapsedSeconds;
    }

    public boolean download(String targetFilename) {
        long start = System.nanoTime();
        HttpURLConnection httpConnection = null;
        InputStream in = null;
        try {
            URL url = new URL(this._urlString);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            int status = httpConnection.getResponseCode();
            // Only 302 and 301 are followed, and only once. The Location value must be an absolute
            // URL, since it is parsed with no base.
            if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM) {
                //  follow a single redirect
                String location = httpConnection.getHeaderField("Location");
                URL newUrl = new URL(location);
                httpConnection = (HttpURLConnection) newUrl.openConnection();
            }
            // The status is read again so that a redirected connection is judged by its own
            // response.
            status = httpConnection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                byte[] inbuf = new byte[4096];
                int bytesRead = 0;
                in = httpConnection.getInputStream();
                try ( FileOutputStream fos = new FileOutputStream(targetFilename)) {
                    // read returns -1 only at end of stream, so every chunk of up to 4096 bytes is
                    // written, including empty reads.
                    for (; 0 <= (bytesRead = in.read(inbuf)); ) {
                        fos.write(inbuf, 0, bytesRead);
                    }
                    fos.flush();
                }
                // Set only on success, so a failed call leaves the previous value, which is 0.0
                // before any success.
                _elapsedSeconds = (System.nanoTime() - start) / 1e9;
            } else {
                return false;
            }
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            return false;
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

}
