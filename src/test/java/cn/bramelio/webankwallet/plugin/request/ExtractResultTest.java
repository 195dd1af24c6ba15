/*
 * Checks how BaseRequest.extractResult turns a response map's responseCode and URL-encoded
 * responseMsg into a code and a message.
 */
package cn.bramelio.webankwallet.plugin.request;

import static org.junit.Assert.assertArrayEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtractResultTest {

    private static String[] extract(String responseCode, String responseMsg) {
        HashMap<String, String> resp = new HashMap<>();
        resp.put("responseCode", responseCode);
        // A null message leaves the key absent rather than mapping it to null.
        if (responseMsg != null) {
            resp.put("responseMsg", responseMsg);
        }
        return BaseRequest.extractResult(resp);
    }

    @Test
    public void refusalSplitsCodeAndMessageElsePE011() {
        // The decoded message "ORDER_UNPAID#订单未支付" has one '#', so it splits into code and text.
        // "no+appId" has none, so A002 stays and '+' decodes to a space. Two '#' signs, or no
        // message at all, give PE011.
        assertArrayEquals(new String[]{"ORDER_UNPAID", "订单未支付"},
                extract("A002", "ORDER_UNPAID%23%E8%AE%A2%E5%8D%95%E6%9C%AA%E6%94%AF%E4%BB%98"));
        assertArrayEquals(new String[]{"A002", "no appId"}, extract("A002", "no+appId"));
        assertArrayEquals(new String[]{"PE011", "a#b#c"}, extract("A002", "a%23b%23c"));
        assertArrayEquals(new String[]{"PE011", "未知错误"}, extract("A002", null));
    }
}
