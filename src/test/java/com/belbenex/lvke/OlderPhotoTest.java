/*
 * Drives the older photo and map screens under Robolectric against the shared test backend: each
 * test builds an activity, waits with Screen.waitFor for its asynchronous loads, taps views, then
 * checks both what the screen shows and what landed in backend.store. The helpers set up what a
 * screen needs before it opens. alterTravel logs the travel's author in through LoginActivity
 * before building the editor, and showImages packs pictures into the viewer's intent. insertPhoto
 * writes rows into the in-memory Media provider, which must be registered under
 * MediaStore.AUTHORITY before any insert reaches it.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.note.HandleImageActivity;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.utils.UserStorage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The older version's photo and map screens: album picker, picture viewer, thumbnails, route map, travel editor. */
@RunWith(RobolectricTestRunner.class)
public class OlderPhotoTest extends BackendTest {

    // ---------------- jobs ----------------

    @Test
    public void photoAlbumListsTheAlbumsAndReturnsThePickedPhotos() {
        // Registers Media as the MediaStore provider, so the inserts below and the album screen's
        // queries both reach its in-memory table; this must come before the first insertPhoto.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Two photos share bucket 7 and one is in bucket 9, so the albums group into two entries
        // with counts 2 and 1, which the text check below expects as Camera(2) and Screenshots(1).
        insertPhoto(7, "Camera", "/sdcard/DCIM/Camera/a.jpg");
        insertPhoto(7, "Camera", "/sdcard/DCIM/Camera/b.jpg");
        insertPhoto(9, "Screenshots", "/sdcard/Pictures/Screenshots/c.jpg");

        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.gv);
        // The grid fills asynchronously; a count of 2 means one entry per distinct bucket_id.
        assertTrue(Screen.waitFor(() -> grid.getAdapter().getCount() == 2, 5000));
        Screen.assertTappable(album);
        assertTrue(Screen.texts().containsAll(Arrays.asList("Camera(2)", "Screenshots(1)")));

        // into the first album, pick its second photo, confirm
        grid.performItemClick(null, 0, 0);
        // After the album tap the same grid shows that album's photos, so the count is Camera's
        // two pictures.
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is b.jpg, the second Camera row inserted, which is why the result list holds
        // exactly that path.
        grid.performItemClick(null, 1, 1);
        tap(album, R.id.ib_ok);
        // ib_ok finishes the picker with RESULT_OK and puts the chosen paths in the "data" extra
        // as a string list.
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/b.jpg"),
                shadowOf(album).getResultIntent().getStringArrayListExtra("data"));
    }

    /**
     * Three pictures open at the first, so the counter reads 1 / 3; picking the third thumbnail
     * must bring the pager to 3 / 3.
     */
    @Test
    public void showImagePagesThePicturesAndTheThumbnailsPickAPage() {
        ShowImageActivity viewer = showImages("a.jpg", "b.jpg", "c.jpg");
        assertTrue(Screen.texts().contains("1 / 3"));

        tap(viewer, R.id.ib_view_as_grid);
        // peek leaves the intent queued so AppStart.next can still launch the thumbnail screen
        // from it, while the test keeps it to route the result back.
        Intent request = shadowOf(viewer).peekNextStartedActivity();
        ShowImageThumbnailActivity thumbnails = AppStart.next(viewer, ShowImageThumbnailActivity.class);
        GridView grid = thumbnails.findViewById(R.id.gv);
        assertEquals(3, grid.getAdapter().getCount());
        // Clicking position 2 picks the third thumbnail, and the screen finishes at once with its
        // result.
        grid.performItemClick(null, 2, 2);
        assertTrue(thumbnails.isFinishing());
        // The thumbnail screen's result code is handed to the viewer by hand, with no data intent,
        // as the request's answer.
        shadowOf(viewer).receiveResult(request, shadowOf(thumbnails).getResultCode(), null);
        // The condition is always false, so this just lets queued main-thread work run for 100 ms.
        Screen.waitFor(() -> false, 100);
        assertTrue(Screen.texts(thumbnails).contains("3 / 3"));
    }

    /** Saving downloads the picture into LvKe/download; a picture saved before is not fetched again. */
    @Test
    public void showImageSavesAPictureOnce() {
        // Marks external storage as mounted so the save writes under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShowImageActivity viewer = showImages("saved.jpg");
        String url = backend.url() + "/img/saved.jpg";
        // The expected file is named after the URL's String.hashCode plus .jpg under
        // LvKe/download; the test relies on the viewer using that name.
        File file = new File(Environment.getExternalStorageDirectory(), "LvKe/download/" + url.hashCode() + ".jpg");

        tap(viewer, R.id.ib_save);
        // The first tap only starts the download, which then runs in the background for up to ten
        // seconds before the file appears.
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.waitFor(file::exists, 10000));

        tap(viewer, R.id.ib_save);
        // With the file already present, the second tap only shows the toast and fetches nothing.
        assertEquals("图片已经存在", ShadowToast.getTextOfLatestToast());
    }

    /** Markers are the travel's diaries that have a place (one hides its place), joined by the route line. */
    @Test
    public void mapRouteMarksTheDiariesWithAPlace() throws Exception {
        // Collects the backend's notes of travel 201; every one but the hidden one should become a
        // marker.
        List<Store.Note> notes = new ArrayList<>();
        backend.store.notes.values().stream().filter(n -> n.travelId.equals("201")).forEach(notes::add);
        // Hiding one note's place leaves notes.size() - 1 markers; four notes, for example, give
        // three markers and a three-point route line.
        notes.get(0).hideLocation = true;

        MapRouteActivity route = Robolectric.buildActivity(MapRouteActivity.class, new Intent().putExtra("oid", "201")).setup().get();
        // The mapView container holds the TextureMapView as its first child, and the map is taken
        // from it.
        TextureMapView mapView = (TextureMapView) ((ViewGroup) route.findViewById(R.id.mapView)).getChildAt(0);
        AMap map = mapView.getMap();
        // TravelTest.mapItems reads the map's markers through the named getter; the route loads
        // asynchronously, hence the ten-second wait.
        assertTrue(Screen.waitFor(() -> TravelTest.mapItems(map, "getMarkers").size() == notes.size() - 1, 10000));
        Screen.assertTappable(route);
        List<Polyline> lines = TravelTest.mapItems(map, "getPolylines");
        // The single route line has one point per marker, so its point count matches.
        assertEquals(notes.size() - 1, lines.get(0).getOptions().getPoints().size());

        // a finger on a marker shows its diary's author and text; one on the map closes it
        Marker marker = TravelTest.<Marker>mapItems(map, "getMarkers").get(0);
        // toScreen is reached by reflection to turn the marker's LatLng into screen pixels for a
        // real touch.
        Method toScreen = AMap.class.getDeclaredMethod("toScreen", LatLng.class);
        toScreen.setAccessible(true);
        // pin holds the x and y screen coordinates, and the touch goes 4 pixels above that point.
        float[] pin = (float[]) toScreen.invoke(map, marker.getPosition());
        TopicFootprintTest.tap(mapView, pin[0], pin[1] - 4);
        // Finds the diary behind the marker by exact coordinates; get() throws if no note matches.
        Store.Note shown = notes.stream().filter(n -> n.latitude == marker.getPosition().latitude
                && n.longitude == marker.getPosition().longitude).findFirst().get();
        assertTrue(Screen.texts().containsAll(Arrays.asList(backend.store.users.get(shown.uid).userName, shown.content)));
        // A touch near the bottom-left corner lands on open map, which closes the diary view, so
        // tv_content is gone.
        TopicFootprintTest.tap(mapView, 2, mapView.getHeight() - 2);
        assertTrue(Screen.find(R.id.tv_content) == null);
    }

    /** 怎么去: from where the device is (the setting lvke.location) a line to the diary's place. */
    @Test
    public void mapRouteShowsTheWayFromHereToADiary() {
        // The screen reads the device's place from this property, here 39.9,116.4; it is cleared
        // in finally so later tests do not see it.
        System.setProperty("lvke.location", "39.9,116.4");
        try {
            // the AMap privacy consent the app's current screens ask for
            MapsInitializer.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
            MapsInitializer.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
            // The screen needs fine location granted before it looks up where the device is.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            DiaryBean diary = new DiaryBean();
            diary.latitude = "30.25";
            diary.longitude = "120.15";
            // Opened with a single DiaryBean at 30.25,120.15 instead of a travel oid.
            MapRouteActivity route = Robolectric.buildActivity(MapRouteActivity.class, new Intent().putExtra("DiaryBean", diary)).setup().get();
            AMap map = ((TextureMapView) ((ViewGroup) route.findViewById(R.id.mapView)).getChildAt(0)).getMap();
            Screen.assertTappable(route);

            tap(route, R.id.bt_how_go);
            // The way is a second polyline, so index 1 is read: it starts at the property's 39.9
            // and ends at the diary's 30.25.
            assertTrue(Screen.waitFor(() -> TravelTest.mapItems(map, "getPolylines").size() == 2, 5000));
            Polyline way = TravelTest.<Polyline>mapItems(map, "getPolylines").get(1);
            // Latitudes are doubles, compared with a 1e-9 tolerance.
            assertEquals(39.9, way.getOptions().getPoints().get(0).latitude, 1e-9);
            assertEquals(30.25, way.getOptions().getPoints().get(1).latitude, 1e-9);
        } finally {
            System.clearProperty("lvke.location");
        }
    }

    /** The author renames his travel, makes it private and gives it a cover from the camera (uploaded with the form). */
    @Test
    public void alterTravelSavesTheFormAndTheCover() throws Exception {
        // alterTravel logs in the author of travel 202 before opening the editor, since only the
        // author may save.
        AlterTravelActivity alter = alterTravel("202");
        type(alter, R.id.et_travel_name, "西湖：春与秋");
        ((CheckBox) alter.findViewById(R.id.cb_is_public)).setChecked(false);
        tap(alter, R.id.bt_save);
        assertTrue(Screen.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("西湖：春与秋", backend.store.travels.get("202").title);
        // Unchecking cb_is_public is stored as isPrivate "1".
        assertEquals("1", backend.store.travels.get("202").isPrivate);

        // cover: 手机拍照, the photo through HandleImageActivity, then saved
        tap(alter, R.id.iv_cover);
        ((ListView) Screen.find(R.id.lv_content)).performItemClick(null, 1, 1);
        // getNextStartedActivity takes the camera intent off the queue; it is only needed to
        // deliver the camera's result.
        Intent camera = shadowOf(alter).getNextStartedActivity();
        // Writes a real 90x60 JPEG at the activity's cameraPath, standing where the camera would
        // put its photo, so the crop screen has an image to read.
        ImageIO.write(new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(alter.cameraPath));
        shadowOf(alter).receiveResult(camera, Activity.RESULT_OK, null);
        // peek leaves the crop intent queued for AppStart.next to launch HandleImageActivity from
        // it.
        Intent crop = shadowOf(alter).peekNextStartedActivity();
        HandleImageActivity handle = AppStart.next(alter, HandleImageActivity.class);
        tap(handle, R.id.ib_ok);
        // The crop screen's result intent is passed back to the editor as its answer to the crop
        // request.
        shadowOf(alter).receiveResult(crop, Activity.RESULT_OK, shadowOf(handle).getResultIntent());
        tap(alter, R.id.bt_save);
        // The second save uploads the cover with the form, and the stored travel's cover must then
        // name a key in uploads.
        assertTrue(Screen.waitFor(() -> backend.store.uploads.containsKey(backend.store.travels.get("202").cover), 10000));
    }

    @Test
    public void alterTravelRefusesAnEmptyName() {
        AlterTravelActivity alter = alterTravel("202");
        // Two spaces count as an empty name, so the save is refused with a toast.
        type(alter, R.id.et_travel_name, "  ");
        tap(alter, R.id.bt_save);
        assertEquals("旅行名称不能为空", ShadowToast.getTextOfLatestToast());
        // Gives any save request half a second to reach the backend before checking that the title
        // stayed unchanged.
        Screen.waitFor(() -> false, 500);
        assertEquals("西湖的四季", backend.store.travels.get("202").title);
    }

    // ---------------- helpers ----------------

    /** The travel's editor, its author logged in through the app's login. */
    private static AlterTravelActivity alterTravel(String oid) {
        // The author is looked up by the travel's uid, so the login below is the owner's.
        Store.Travel travel = backend.store.travels.get(oid);
        Store.User author = backend.store.users.get(travel.uid);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.iv_user_login);
        type(login, R.id.et_username, author.userName);
        // Every login in these tests uses the same password.
        type(login, R.id.et_login_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        tap(login, R.id.bt_login);
        // Login has finished once UserStorage holds a logged-in user; the editor opened earlier
        // would have no user.
        assertTrue(Screen.waitFor(() -> UserStorage.getLoginUser(RuntimeEnvironment.getApplication()) != null, 5000));

        // Fills the TravelBean from the stored travel, so the form starts from the travel's
        // current values.
        TravelBean bean = new TravelBean();
        bean.oid = oid;
        bean.name = travel.title;
        bean.summary = travel.summary;
        bean.start_date = travel.startDate;
        bean.is_private = travel.isPrivate;
        AlterTravelActivity alter = Robolectric.buildActivity(AlterTravelActivity.class, new Intent().putExtra("TravelBean", bean)).setup().get();
        Screen.assertTappable(alter);
        return alter;
    }

    /** The viewer opened from a travel on the backend's pictures of these names. */
    private static ShowImageActivity showImages(String... names) {
        ArrayList<DiaryBean> diaries = new ArrayList<>();
        for (String name : names) {
            DiaryBean diary = new DiaryBean();
            // Each name becomes one DiaryBean whose pic_phone_616 points at the backend's /img
            // path.
            diary.pic_phone_616 = backend.url() + "/img/" + name;
            diaries.add(diary);
        }
        // The "from" extra names the travel screen as the source, and the pictures go in under
        // "list".
        Intent intent = new Intent().putExtra("from", "TravelContentActivity").putParcelableArrayListExtra("list", diaries);
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        Screen.assertTappable(viewer);
        return viewer;
    }

    /**
     * Goes through the content resolver, so rows reach Media only once it is registered for
     * MediaStore.AUTHORITY.
     */
    private static void insertPhoto(long bucketId, String bucketName, String path) {
        ContentValues values = new ContentValues();
        // The keys match the columns of Media's images table.
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("_data", path);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The device's picture table, queried as the media provider does (selection in parentheses). */
    public static class Media extends ContentProvider {
        /**
         * The provider's own database; every query and insert goes to it.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database that lives only as long as this provider.
            db = SQLiteDatabase.create(null);
            // Only the columns the album screen reads, plus the _id key.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT, _data TEXT)");
            return true;
        }

        /**
         * The uri is ignored: every query reads the single images table.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("images");
            // No grouping or having; projection, selection, arguments and order are passed on
            // unchanged.
            return builder.query(db, projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned uri ends in the new row id; on failure insert returns -1, giving a uri
            // ending in -1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the same image type.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted; zero rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is updated; zero rows are reported.
            return 0;
        }
    }
}
