package com.belbenex.lvke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.GridView;

import com.belbenex.lvke.bean.DiaryBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older version's photo and map screens: album picker, picture viewer, thumbnails, route map, travel editor. */
@RunWith(RobolectricTestRunner.class)
public class OlderPhotoTest extends BackendTest {

    // ---------------- jobs ----------------

    @Test
    public void photoAlbumListsTheAlbumsAndReturnsThePickedPhotos() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        insertPhoto(7, "Camera", "/sdcard/DCIM/Camera/a.jpg");
        insertPhoto(7, "Camera", "/sdcard/DCIM/Camera/b.jpg");
        insertPhoto(9, "Screenshots", "/sdcard/Pictures/Screenshots/c.jpg");

        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.gv);
        assertTrue(Screen.waitFor(() -> grid.getAdapter().getCount() == 2, 5000));
        assertTrue(Screen.texts().containsAll(Arrays.asList("Camera(2)", "Screenshots(1)")));

        // into the first album, pick its second photo, confirm
        grid.performItemClick(null, 0, 0);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        tap(album, R.id.ib_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/b.jpg"),
                shadowOf(album).getResultIntent().getStringArrayListExtra("data"));
    }

    @Test
    public void showImagePagesThePicturesAndTheThumbnailsPickAPage() {
        ShowImageActivity viewer = showImages("a.jpg", "b.jpg", "c.jpg");
        assertTrue(Screen.texts().contains("1 / 3"));

        tap(viewer, R.id.ib_view_as_grid);
        Intent request = shadowOf(viewer).peekNextStartedActivity();
        ShowImageThumbnailActivity thumbnails = AppStart.next(viewer, ShowImageThumbnailActivity.class);
        GridView grid = thumbnails.findViewById(R.id.gv);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertTrue(thumbnails.isFinishing());
        shadowOf(viewer).receiveResult(request, shadowOf(thumbnails).getResultCode(), null);
        Screen.waitFor(() -> false, 100);
        assertTrue(Screen.texts(thumbnails).contains("3 / 3"));
    }

    /** Saving downloads the picture into LvKe/download; a picture saved before is not fetched again. */
    @Test
    public void showImageSavesAPictureOnce() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShowImageActivity viewer = showImages("saved.jpg");
        String url = backend.url() + "/img/saved.jpg";
        File file = new File(Environment.getExternalStorageDirectory(), "LvKe/download/" + url.hashCode() + ".jpg");

        tap(viewer, R.id.ib_save);
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.waitFor(file::exists, 10000));

        tap(viewer, R.id.ib_save);
        assertEquals("图片已经存在", ShadowToast.getTextOfLatestToast());
    }

    // ---------------- helpers ----------------

    /** The viewer opened from a travel on the backend's pictures of these names. */
    private static ShowImageActivity showImages(String... names) {
        ArrayList<DiaryBean> diaries = new ArrayList<>();
        for (String name : names) {
            DiaryBean diary = new DiaryBean();
            diary.pic_phone_616 = backend.url() + "/img/" + name;
            diaries.add(diary);
        }
        Intent intent = new Intent().putExtra("from", "TravelContentActivity").putParcelableArrayListExtra("list", diaries);
        return Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
    }

    private static void insertPhoto(long bucketId, String bucketName, String path) {
        ContentValues values = new ContentValues();
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("_data", path);
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The device's picture table, queried as the media provider does (selection in parentheses). */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("images");
            return builder.query(db, projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
