/*
 * Sends two requests to the offers endpoint through one HttpHelper. The second goes after the
 * backend is stopped and must yield null instead of the body of the first, successful response.
 */
package global.mytalktimerecharge;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import earnmoney.EarnMoneyServer;

public class HttpHelperTest {

    @Test
    public void failedRequestDoesNotReturnThePreviousBody() throws Exception {
        EarnMoneyServer backend = new EarnMoneyServer(new File("stubs/backend/data.json"));
        String offersUrl = backend.url() + "earn_money/app_master.php";
        HttpHelper httpHelper = new HttpHelper();
        assertTrue(httpHelper.request(offersUrl, 1).contains("Quiz Master"));
        // With the server stopped, the second request cannot connect, so null is the only passing
        // result.
        backend.stop();
        assertNull(httpHelper.request(offersUrl, 1));
    }
}
