/*
 * Checks the analytics lines that two report classes hand to the client, read back as the last
 * entry of the client's report list. The result report's line is compared whole. The URL report's
 * encrypted content is decrypted with a private key from the test resources and must give back the
 * original URL.
 */
package ks.cm.antivirus.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.drarivik.common.kinfoc.KInfocClient;
import com.google.zxing.BarcodeFormat;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;
import java.util.Scanner;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrcodeReportsTest {

    private static String lastReport() {
        List<String> reports = KInfocClient.getInstance(RuntimeEnvironment.getApplication()).reports;
        return reports.get(reports.size() - 1);
    }

    @Test
    public void reportsHandTheirEventNameAndQueryStringToTheAnalyticsClient() {
        new QrcodeResultReport((byte) 1, (byte) 4, (byte) 1, (byte) 7, 0, (byte) 1, BarcodeFormat.QR_CODE).report();
        // The line is the event name, a bar, then the query in fixed field order, with ver and the
        // QR_CODE-derived barcode_type filled in by the report itself.
        assertEquals("cmsecurity_qrcode_result|content=1&is_success=4&operation=1&qr_type=7&check_time=1&ver=5"
                + "&source=1&barcode_type=12", lastReport());
    }

    @Test
    public void urlContentIsSentEncryptedWithTheReportKey() throws Exception {
        String url = "https://www.example.test/path?x=1";
        new QrcodeUrlContentReport((byte) 7, url).report();
        String report = lastReport();
        assertTrue(report, report.startsWith("cmsecurity_qrcode_url_content|qr_type=7&en_content="));
        // Takes the text between en_content=, which is 11 characters long (hence the +11), and
        // &ver=1.
        String content = report.substring(report.indexOf("en_content=") + 11, report.indexOf("&ver=1"));

        Scanner in = new Scanner(getClass().getResourceAsStream("/raw_pub_private_key_pkcs8_b64.txt"));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(in.next(), Base64.DEFAULT)));
        in.close();
        StringBuilder plain = new StringBuilder();
        // The content is a semicolon-separated list of Base64 RSA blocks, each decrypted on its
        // own with a fresh cipher and joined in order.
        for (String chunk : content.split(";")) {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] bytes = cipher.doFinal(Base64.decode(chunk, Base64.DEFAULT));
            int start = 0;
            // Leading zero bytes in each decrypted block are skipped before the rest is decoded as
            // UTF-8.
            while (start < bytes.length && bytes[start] == 0) {
                start++;
            }
            plain.append(new String(bytes, start, bytes.length - start, "UTF-8"));
        }
        assertEquals(url, plain.toString());
    }
}
