/*
 * Checks Gson's mapping of ResponseApp and MetaDataCategory. JSON keys that differ from field
 * names must land in the right fields, and absent keys must leave the field defaults, including
 * empty lists rather than null.
 */
package com.android.objects;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseAppTest {

    private static <T> T parse(String json, TypeToken<T> type) {
        // Single quotes become double quotes, so the JSON reads easily inside Java strings; a
        // backslash before a single quote becomes an escaped double quote inside a string value.
        return new Gson().fromJson(json.replace('\'', '"'), type.getType());
    }

    @Test
    public void responseKeysThatDifferFromFieldNamesAndAbsentKeysDefaults() {
        // Keys named unlike their fields: is_update, update_app_url, ad_data, current_app_version
        // and related map to update_app, update_url, add_data, current_version_code and
        // moreAppDataArrayList.
        ResponseApp full = parse("{'statuscode':1,'is_update':2,'update_app_url':'u','ad_data':3,'current_app_version':9,"
                + "'set_cancelable':0,'meta_data':'{\\'tattoos\\':[]}','related':[{'app_icon_url':'i','app_name':'n','package_name':'p'}]}",
                new TypeToken<ResponseApp>() {});
        assertEquals(2, full.update_app);
        assertEquals("u", full.update_url);
        assertEquals(3, full.add_data);
        assertEquals(9, full.current_version_code);
        assertEquals(0, full.set_cancelable);
        // meta_data stays the raw nested JSON string and is not parsed here.
        assertEquals("{\"tattoos\":[]}", full.meta_data);
        MoreAppData app = full.moreAppDataArrayList.get(0);
        assertEquals(List.of("i", "n", "p"), List.of(app.app_icon_url, app.app_name, app.package_name));

        ResponseApp empty = parse("{'statuscode':1}", new TypeToken<ResponseApp>() {});
        // set_cancelable defaults to 1 when absent, while the explicit 0 in the first response is
        // kept.
        assertEquals(1, empty.set_cancelable);
        assertEquals(0, empty.show_progress);
        assertEquals(0, empty.add_data);
        assertEquals(0, empty.update_app);
        assertNull(empty.google_banner_id);
        assertNull(empty.meta_data);
        assertTrue(empty.moreAppDataArrayList.isEmpty());
    }

    @Test
    public void metaDataKeysThatDifferFromFieldNamesAndAbsentKeysDefaults() {
        // Plural field names such as tattoosDatas and backgroundsDatas read the keys tattoos and
        // background.
        MetaDataCategory meta = parse("{'tattoos':['t'],'background':['b'],'border':['o'],'stickers':['s'],'texture':['x'],"
                + "'impressions_interval':30000,'clear_data_count':0,'google_banner_id_data':['g']}", new TypeToken<MetaDataCategory>() {});
        assertEquals(List.of("t", "b", "o", "s", "x"), List.of(meta.tattoosDatas.get(0), meta.backgroundsDatas.get(0),
                meta.bordersDatas.get(0), meta.stickersDatas.get(0), meta.textureDatas.get(0)));
        assertEquals(30_000L, meta.impressions_interval);
        assertEquals(0, meta.clear_data_count);
        assertEquals(List.of("g"), meta.google_banner_id_data);

        MetaDataCategory empty = parse("{}", new TypeToken<MetaDataCategory>() {});
        // Absent meta keys fall back to 7 for clear_data_count and to 2 for each ad percentage.
        assertEquals(7, empty.clear_data_count);
        assertEquals(2, empty.interstitial_ad_percentage);
        assertEquals(2, empty.banner_ad_percentage);
        assertEquals(2, empty.native_banner_ad_percentage);
        assertEquals(0, empty.direct_ad_error_count);
        assertEquals(0L, empty.last_update_data_interval);
        assertTrue(empty.tattoosDatas.isEmpty());
        assertTrue(empty.ad_display_activity_data.isEmpty());
    }
}
