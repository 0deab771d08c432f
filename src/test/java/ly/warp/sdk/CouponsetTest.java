/*
 * Tests how Couponset reads JSON, writes a flat JSONObject, and survives a Parcel round trip. The
 * Robolectric runner supplies a working android.os.Parcel inside a JVM test.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import ly.warp.sdk.io.models.Couponset;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponsetTest {

    @Test
    public void readsFromJsonAndWritesFlatJson() throws Exception {
        // Single quotes are swapped for double quotes before parsing. The expiration object is
        // read as its value, and a null discount_type becomes an empty string.
        Couponset c = new Couponset("{'uuid':'cs1','name':'Coffee','expiration':{'type':'date','value':'2030-01-31'},'discount_type':null}".replace('\'', '"'));
        assertEquals("2030-01-31", c.getExpiration());
        assertEquals("", c.getDiscount_type());
        assertEquals(0, c.getFinal_price(), 0);
        JSONObject json = c.toJSONObject();
        // Twelve keys are written, and expiration goes out as a plain string rather than the
        // nested object it was read from.
        assertEquals(12, json.length());
        assertEquals("cs1 Coffee 2030-01-31 ", json.getString("uuid") + " " + json.getString("name") + " "
                + json.getString("expiration") + " " + json.getString("discount_type"));
        assertEquals(0, json.getDouble("final_price"), 0);
    }

    @Test
    public void survivesAParcel() throws Exception {
        String[] keys = {"uuid", "img_preview", "name", "description", "short_description", "discount", "terms",
                "merchant_uuid", "inner_text", "discount_type"};
        // Expiration is given as an object with only a value, which is the form the constructor
        // reads the date from.
        JSONObject in = new JSONObject().put("final_price", 7.5).put("expiration", new JSONObject().put("value", "2030-01-31"));
        for (String key : keys) {
            in.put(key, key + "-v");
        }
        Couponset c = new Couponset(in);
        Parcel parcel = Parcel.obtain();
        c.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read back what was just written.
        parcel.setDataPosition(0);
        Couponset back = Couponset.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Matching toString output compares every field at once; the two getters check a text
        // field and a double explicitly.
        assertEquals(c.toString(), back.toString());
        assertEquals("inner_text-v", back.getInnerText());
        assertEquals(7.5, back.getFinal_price(), 0);
    }
}
