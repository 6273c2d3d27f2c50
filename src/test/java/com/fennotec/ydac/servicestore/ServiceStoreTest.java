package com.fennotec.ydac.servicestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fennotec.ydac.AppTestBase;
import com.fennotec.ydac.R;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ServiceStoreTest extends AppTestBase {

    /** Logs the user in, opens the home tab and taps its free-wash cell once the car is known. */
    private ServiceStoreActivity openStores(String phone, String psw) throws Exception {
        login(phone, psw);
        final MainActivity main = start(MainActivity.class, new Intent());
        final String user = phone;
        waitUntil("the user's car", () -> !LitePalUserCarInfoDBHelp.isNoBrandByUserId(user));
        ViewPager modules = (ViewPager) main.findViewById(R.id.main_module_viewpager);
        GridView cells = (GridView) modules.getChildAt(0).findViewById(R.id.main_module_gridview);
        click(cells.getChildAt(1), R.id.main_module_item_layout);
        return (ServiceStoreActivity) follow(main);
    }

    private static void feedFix(double lat, double lng) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    @Test
    public void freeWashListsStoresAndBooksOne() throws Exception {
        final ServiceStoreActivity stores = openStores(USER, PSW);
        feedFix(28.68, 115.87);
        final ListView list = (ListView) stores.findViewById(R.id.ydac_service_store_list_view);
        waitUntil("the store list", () -> list.getCount() == 4);
        String shown = shownTexts(list);
        System.out.println(shown);
        // 离定位最近的排在前面，距离由 AMapUtils.calculateLineDistance 算出
        assertTrue(shown, shown.startsWith("惠民洗车红谷滩店\n≈0.98千米\n洁车坊八一广场店\n≈3.13千米\n"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        idleFor(100);
        View map = stores.findViewById(R.id.map);
        String window = shownTexts(map);
        System.out.println(window);
        snapshot(stores, "stores-info-window");
        click(map, R.id.ydac_one_press_appointment_btn);
        waitUntil("the booking reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("预约成功, 请注意查收消息。", ShadowToast.getTextOfLatestToast());
        final Activity orders = follow(stores);
        System.out.println(orders.getClass());
        waitUntil("the booked order listed", () -> shownTexts(orders.getWindow().getDecorView()).contains("惠民洗车红谷滩店"));
        System.out.println(shownTexts(orders.getWindow().getDecorView()));
    }
}
