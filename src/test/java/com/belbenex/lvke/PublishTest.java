/*
 * Robolectric tests drive the app's publish flow from the home screen: photos or a video are
 * chosen, tied to a travel, uploaded to the test backend, and then checked both in the backend's
 * store and on the app's own lists. The device side is simulated here. `Gallery` is a content
 * provider under the authority "media" that lists videos. `photo` writes real JPEGs with EXIF data
 * into DCIM and returns media uris, which `pick` maps back to those files when it answers the
 * app's chooser. Before each test, the note ids already in the store are recorded, so `newNotes`
 * returns only notes made during the test, sorted by time. `returnResult`, `pick` and
 * `answerPermission` deliver what the system would, and each expects the app to have already
 * started the activity or made the permission request it answers.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import app.note.adapter.NoteUpdateAdapter;
import app.note.adapter.TravelSelectAdapter;
import app.travel.note.DetailNoteAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.login.BindToPhoneActivity;
import com.belbenex.lvke.activity.note.HandleImageActivity;
import com.belbenex.lvke.activity.note.NoteUpdateActivity;
import com.belbenex.lvke.activity.publish.DiaryPublishActivity;
import com.belbenex.lvke.activity.publish.NotesListForUpdateActivity;
import com.belbenex.lvke.activity.publish.SelectUserTravelActivity;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.activity.travel.TravelCreateActivity;
import com.belbenex.lvke.activity.user.UserTravelActivity;
import com.belbenex.lvke.activity.video.VideoSelectActivity;
import com.belbenex.lvke.bean.base.LkNote;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** Publishing photos and a video as notes of a travel, from the home screen's centre button. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends BackendTest {

    /**
     * Ids of the notes in the store before the current test. It is static because the static
     * `newNotes` reads it, and it is replaced before every test so each test compares against its
     * own starting store.
     */
    private static Set<String> seedNotes;

    @Before
    public void screens() throws Exception {
        seedNotes = new HashSet<>(backend.store.notes.keySet());
        Gallery.images.clear();
        Gallery.videos.clear();
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @Test
    public void photosBecomeNotesOfTheChosenTravel() throws Exception {
        AppStart.loggedIn(backend, "101");
        // Storage is granted before the screen opens, so the check sheet should find nothing
        // missing and close.
        grantStorage();
        DiaryPublishActivity publish = openPublish();
        // the checks pass (phone, storage, latest travel) and the check sheet closes itself
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.tv_check_phone) == null, 10000));
        assertEquals("《黄山看云海》", text(publish, R.id.tv_latest_travel));

        // three photos taken in Beijing in October; the last one without a location
        publish.findViewById(R.id.img_add_pic).performClick();
        // The third photo has latitude 0, so `photo` writes no GPS tags for it; that is why its
        // note is later expected at latitude 0.
        pick(publish, photo(39.9149, 116.3910, "2025:10:02 09:30:00"), photo(39.9149, 116.3910, "2025:10:02 09:40:00"),
                photo(0, 0, "2025:10:02 10:00:00"));
        // The count label is compared as exact text, including its surrounding spaces.
        assertTrue(Screen.waitFor(() -> " 3 ".equals(text(publish, R.id.tv_pic)), 10000));

        // the photos' month puts the Beijing travel first among the user's travels; a keyword finds it too
        publish.findViewById(R.id.rv_select_travel).performClick();
        SelectUserTravelActivity select = AppStart.next(publish, SelectUserTravelActivity.class);
        RecyclerView travels = select.findViewById(R.id.rv_select_user_travel);
        // Compares the adapter's data rather than the rows on screen, and in order: the Beijing
        // travel must come first.
        assertTrue(Screen.waitFor(() -> names(travels).equals(Arrays.asList("北京三日：宫墙与长城", "黄山看云海", "十三朝古都西安")), 10000));
        ((EditText) select.findViewById(R.id.input_edittext)).setText("黄山");
        assertTrue(Screen.waitFor(() -> names(travels).equals(Arrays.asList("黄山看云海")), 10000));
        ((EditText) select.findViewById(R.id.input_edittext)).setText("北京");
        // Also requires exactly one laid-out row, so the `getChildAt(0)` that follows taps the
        // Beijing travel.
        assertTrue(Screen.waitFor(() -> names(travels).equals(Arrays.asList("北京三日：宫墙与长城")) && travels.getChildCount() == 1, 10000));
        travels.getChildAt(0).performClick();
        // The select screen must have finished itself; its result is then handed to the publish
        // screen.
        returnResult(select, publish);
        assertEquals("《北京三日：宫墙与长城》", text(publish, R.id.tv_latest_travel));

        // the second photo's place is shown, and switched off in the preview
        RecyclerView picked = publish.findViewById(R.id.rv_add_pic);
        assertTrue(Screen.waitFor(() -> picked.getChildCount() == 3, 5000));
        // Position 1 is the second photo picked, the 09:40 one.
        picked.getChildAt(1).findViewById(R.id.iv_add_pic).performClick();
        HandleImageActivity preview = AppStart.next(publish, HandleImageActivity.class);
        assertEquals("北京市东城区景山前街4号故宫博物院", text(preview, R.id.pic_address));
        // Switching the location off here is why the second note is expected to have
        // `hideLocation` set.
        preview.findViewById(R.id.tmp_pic_location_setting).performClick();
        preview.findViewById(R.id.ib_ok).performClick();
        returnResult(preview, publish);

        publish.findViewById(R.id.bt_publish).performClick();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("照片已经全部上传成功"), 20000));

        // the notes exist on the server, in the travel, with their files, places and times
        List<Store.Note> notes = newNotes("201");
        // `newNotes` sorts by creation time, so index 0 is the photo taken first, index 1 is the
        // one whose location was hidden, and index 2 is the one without GPS.
        assertEquals(3, notes.size());
        notes.forEach(note -> assertTrue(backend.store.uploads.containsKey(note.pic)));
        // 64 by 48 are the pixel sizes `photo` draws, so the server stored the image's real
        // dimensions.
        assertEquals(64, notes.get(0).width);
        assertEquals(48, notes.get(0).height);
        assertEquals("2025-10-02 09:30:00", notes.get(0).createDate);
        assertEquals("北京市东城区景山前街4号故宫博物院", notes.get(0).address);
        // placed on the map in AMap's coordinates (GPS converted), at the Palace Museum
        assertEquals(39.9163, notes.get(0).latitude, 0.001);
        assertEquals(116.3972, notes.get(0).longitude, 0.001);
        assertTrue(notes.get(1).hideLocation);
        assertEquals(0, notes.get(2).latitude, 0);

        // and the uploaded photos list shows them, to open one for its text
        Screen.find(R.id.btn_add_text).performClick();
        NotesListForUpdateActivity list = AppStart.next(publish, NotesListForUpdateActivity.class);
        RecyclerView listed = list.findViewById(R.id.rv_notes_list_for_update);
        NoteUpdateAdapter adapter = (NoteUpdateAdapter) listed.getAdapter();
        assertTrue(Screen.waitFor(() -> adapter.getItemCount() > 0, 10000));
        // The list may also hold notes made before this test, so the checks only ask that it
        // contain the new ones.
        List<String> ids = adapter.notes.stream().map(LkNote::getId).collect(Collectors.toList());
        notes.forEach(note -> assertTrue(ids.contains(note.id)));
        int last = ids.indexOf(notes.get(2).id);
        // RecyclerView binds only rows near the visible window. Each poll scrolls toward the third
        // note's position until a view holder exists there; without this, the lookup below could
        // return null.
        assertTrue(Screen.waitFor(() -> {
            listed.scrollToPosition(last);
            return listed.findViewHolderForAdapterPosition(last) != null;
        }, 5000));
        listed.findViewHolderForAdapterPosition(last).itemView.performClick();
        // Tapping a row is expected to start the note editor, with the note's id passed in the
        // extra "did".
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteUpdateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(notes.get(2).id, edit.getStringExtra("did"));

        // the travel shows them (pulling up for its later pages)
        list.findViewById(R.id.bt_preview).performClick();
        TravelContentActivity travel = AppStart.next(list, TravelContentActivity.class);
        assertTrue(showsInTravel(travel, notes));
    }

    @Test
    public void aVideoBecomesANoteOfATravelJustMade() throws Exception {
        AppStart.loggedIn(backend, "101");
        grantStorage();
        // 300 KB of zero bytes. Only the length matters, since it is compared with the uploaded
        // file.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/VID_1.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[300 * 1024]);
        // Adding the file to `videos` makes `Gallery.query` return it as the only row.
        Gallery.videos.add(video);

        // a travel made from "my travels" opens the publish screen for it (with tb)
        IndexActivity home = AppStart.home();
        home.findViewById(R.id.ll_me).performClick();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.rl_my_travels) != null && Screen.texts().contains("山野行者"), 5000));
        Screen.find(R.id.rl_my_travels).performClick();
        UserTravelActivity mine = AppStart.next(home, UserTravelActivity.class);
        mine.findViewById(R.id.ib_create_travel).performClick();
        TravelCreateActivity create = AppStart.next(mine, TravelCreateActivity.class);
        assertTrue(Screen.waitFor(() -> create.findViewById(R.id.bt_start_travel).isEnabled(), 10000));
        ((EditText) create.findViewById(R.id.et_travel_name)).setText("黄山看日出");
        create.findViewById(R.id.bt_start_travel).performClick();
        DiaryPublishActivity publish = AppStart.next(create, DiaryPublishActivity.class);
        // When the travel comes from the creating screen, the travel chooser is hidden.
        assertEquals(View.GONE, publish.findViewById(R.id.ly_travels).getVisibility());
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.tv_check_phone) == null, 10000));

        // the video list shows the media store's videos; one is picked, then deleted: nothing to publish
        publish.findViewById(R.id.ib_add_video).performClick();
        pickVideo(publish);
        publish.findViewById(R.id.bt_delete_video).performClick();
        publish.findViewById(R.id.bt_publish).performClick();
        // After the delete, the screen has neither photos nor a video, so publishing is refused
        // with a toast.
        assertEquals("请选择要上传的图片或视频", ShadowToast.getTextOfLatestToast());
        // picked again; an upload token the server refuses is shown, and the video can be sent again
        pickVideo(publish);
        // Blanking the user's phone should make the server refuse the upload token. The phone is
        // restored afterwards, so the same picked video can be sent again without picking it anew.
        String phone = backend.store.users.get("101").phone;
        backend.store.users.get("101").phone = "";
        publish.findViewById(R.id.bt_publish).performClick();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("未验证手机号的用户无法上传视频"), 10000));
        backend.store.users.get("101").phone = phone;

        publish.findViewById(R.id.bt_publish).performClick();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("视频已成功上传"), 20000));

        // the file is on the server and a video note of the new travel points at it
        String made = backend.store.travels.values().stream().filter(t -> "黄山看日出".equals(t.title)).findFirst().get().id;
        List<Store.Note> notes = newNotes(made);
        assertEquals(1, notes.size());
        // "1" is the note type the test expects for a video note.
        assertEquals("1", notes.get(0).noteType);
        // The upload is looked up by the note's `video` field; equal lengths show the whole file
        // reached the server.
        assertEquals(video.length(), backend.store.uploads.get(notes.get(0).video).length);
        // and the travel shows it (uploaded notes, then the travel's preview)
        publish.findViewById(R.id.rv_uploaded_pics).performClick();
        NotesListForUpdateActivity list = AppStart.next(publish, NotesListForUpdateActivity.class);
        list.findViewById(R.id.bt_preview).performClick();
        assertTrue(showsInTravel(AppStart.next(list, TravelContentActivity.class), notes));
    }

    private static void pickVideo(DiaryPublishActivity publish) {
        // Opens the video list and expects exactly one cell, the single row `Gallery.query`
        // returns. It taps that cell, confirms, and passes the result back. The video test calls
        // this twice, so the file must still be listed the second time.
        publish.findViewById(R.id.iv_video_add).performClick();
        VideoSelectActivity select = AppStart.next(publish, VideoSelectActivity.class);
        GridView grid = select.findViewById(R.id.gv_video);
        assertTrue(Screen.waitFor(() -> grid.getChildCount() == 1, 5000));
        // Position 0 with id 0 reaches the grid's item listener as a tap on the first cell.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        select.findViewById(R.id.ib_ok_video).performClick();
        returnResult(select, publish);
    }

    @Test
    public void storagePermissionIsAskedForWhereItIsNeeded() throws Exception {
        AppStart.loggedIn(backend, "101");
        // Storage is not granted in this test, so the check sheet shows the storage message.
        DiaryPublishActivity publish = openPublish();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("旅刻APP需要使用存储权限 以选择照片上传")
                && "《黄山看云海》".equals(text(publish, R.id.tv_latest_travel)), 10000));

        // asked from the check sheet and refused
        Screen.find(R.id.btn_check_setting_storage).performClick();
        // The sheet's request is expected under code 125. Denying it should produce the toast that
        // sends the user to the system settings.
        answerPermission(publish, 125, false);
        assertEquals("你拒绝了授权，请在手机的设置权限管理中手工打开。", ShadowToast.getTextOfLatestToast());

        // asked again to add photos: the reason first, then the system asks, and it is granted
        Screen.find(R.id.btn_close_dialog).performClick();
        // With the rationale flag set, the app is expected to show its own reason dialog before
        // asking the system again.
        shadowOf(publish.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        publish.findViewById(R.id.img_add_pic).performClick();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("需要存储权限来读取要发布的照片"), 5000));
        Screen.find(R.id.btn_positive).performClick();
        // This request comes from adding photos and carries a different code (127) from the
        // sheet's request.
        answerPermission(publish, 127, true);
        pick(publish, photo(0, 0, "2025:10:02 09:30:00"));
        assertTrue(Screen.waitFor(() -> " 1 ".equals(text(publish, R.id.tv_pic)), 10000));
    }

    @Test
    public void anUnverifiedPhoneBlocksTheUpload() throws Exception {
        // User 104 is expected to be flagged on the sheet as having no verified phone.
        AppStart.loggedIn(backend, "104");
        grantStorage();
        DiaryPublishActivity publish = openPublish();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("没有经过手机验证")
                && "《上海一日》".equals(text(publish, R.id.tv_latest_travel)), 10000));
        Screen.find(R.id.btn_check_phone).performClick();
        // Only the started intent is checked; the bind-phone screen itself is not built.
        assertEquals(BindToPhoneActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());

        // past the sheet, photos can be picked but the server hands out no upload token
        Screen.find(R.id.btn_close_dialog).performClick();
        publish.findViewById(R.id.img_add_pic).performClick();
        pick(publish, photo(0, 0, "2025:10:02 09:30:00"));
        assertTrue(Screen.waitFor(() -> " 1 ".equals(text(publish, R.id.tv_pic)), 10000));
        publish.findViewById(R.id.bt_publish).performClick();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("未验证手机号的用户无法上传照片"), 10000));
        // Nothing from the refused upload may reach the store: no note in the travel and no
        // uploaded file at all.
        assertTrue(newNotes("208").isEmpty());
        assertTrue(backend.store.uploads.isEmpty());
    }

    @Test
    public void atMostTenPhotosAtATime() throws Exception {
        AppStart.loggedIn(backend, "101");
        grantStorage();
        DiaryPublishActivity publish = openPublish();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.tv_check_phone) == null, 10000));
        publish.findViewById(R.id.img_add_pic).performClick();
        // Twelve photos are two more than the screen accepts.
        Uri[] twelve = new Uri[12];
        for (int i = 0; i < twelve.length; i++) {
            // Minutes run from 10 to 21. Each is two digits, so every EXIF time is well formed,
            // and all twelve differ.
            twelve[i] = photo(0, 0, "2025:10:02 09:" + (10 + i) + ":00");
        }
        pick(publish, twelve);
        // Only ten of the twelve are kept.
        assertTrue(Screen.waitFor(() -> " 10 ".equals(text(publish, R.id.tv_pic)), 10000));
        publish.findViewById(R.id.ll_pic_total_info).performClick();
        assertEquals("每次最多可以上传10张照片，已选10张", ShadowToast.getTextOfLatestToast());
        // Tapping the total only shows the limit toast and starts no activity.
        assertTrue(shadowOf(publish).peekNextStartedActivity() == null);
    }

    @Test
    public void withoutATravelTheScreenAsksToCreateOne() throws Exception {
        // a user who has verified a phone but made no travel yet
        backend.store.users.get("105").phone = "13800000005";
        AppStart.loggedIn(backend, "105");
        grantStorage();
        DiaryPublishActivity publish = openPublish();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("你需要创建一篇游记 才可以上传照片"), 10000));
        publish.findViewById(R.id.img_add_pic).performClick();
        // Adding photos is refused until a travel exists.
        assertEquals("请先创建游记", ShadowToast.getTextOfLatestToast());

        Screen.find(R.id.btn_create_travel).performClick();
        TravelCreateActivity create = AppStart.next(publish, TravelCreateActivity.class);
        assertTrue(Screen.waitFor(() -> create.findViewById(R.id.bt_start_travel).isEnabled(), 10000));
        ((EditText) create.findViewById(R.id.et_travel_name)).setText("苏州园林");
        create.findViewById(R.id.bt_start_travel).performClick();
        // Waits for the create screen to finish itself before its result is passed back.
        assertTrue(Screen.waitFor(create::isFinishing, 10000));
        returnResult(create, publish);
        // the new travel is the one photos go to, and the sheet closes
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.tv_check_phone) == null, 10000));
        assertEquals("《苏州园林》", text(publish, R.id.tv_latest_travel));
    }

    @Test
    public void aFailedUploadIsReportedAndCanBeRetried() throws Exception {
        AppStart.loggedIn(backend, "101");
        grantStorage();
        DiaryPublishActivity publish = openPublish();
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.tv_check_phone) == null, 10000));
        publish.findViewById(R.id.img_add_pic).performClick();
        pick(publish, photo(0, 0, "2025:10:02 09:30:00"), photo(0, 0, "2025:10:02 09:40:00"));
        assertTrue(Screen.waitFor(() -> " 2 ".equals(text(publish, R.id.tv_pic)), 10000));

        // the upload token expires before the photos reach OSS
        publish.findViewById(R.id.bt_publish).performClick();
        // Polls every 10 ms, for up to 10 seconds, until the app has been given at least one
        // upload token. The loop ends at the deadline without failing.
        long end = System.currentTimeMillis() + 10000;
        while (tokens() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Locks the store, as `tokens` does, and sets every token's expiry to 0, so the upload
        // already under way runs into an expired token.
        synchronized (backend.store) {
            backend.store.ossTokens.replaceAll((token, expires) -> 0L);
        }
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("照片上传失败(OSS)"), 10000));
        assertTrue(newNotes("209").isEmpty());
        // After the failure, both photos are still selected, so they can be published again
        // without picking.
        assertEquals(" 2 ", text(publish, R.id.tv_pic));

        // publishing again uploads them
        publish.findViewById(R.id.bt_publish).performClick();
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("照片已经全部上传成功"), 20000));
        // Exactly two notes after the retry, so the failed attempt left no notes behind.
        assertEquals(2, newNotes("209").size());
    }

    // ---- the device: gallery, media store, permission ----

    /** The device's media store as the system picker and the video list read it. */
    public static class Gallery extends ContentProvider {
        static final List<File> images = new ArrayList<>();
        static final List<File> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and order, and returns every video, newest
            // first, with its path as "_data" and a 1-based "_id" from its insertion index. For
            // example, adding A then B gives the rows (B, 2) then (A, 1).
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_id"});
            for (int i = videos.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{videos.get(i).getPath(), i + 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG, whatever it points to.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report 0 rows.
            return null;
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

    /** A camera photo in DCIM (a small JPEG with the EXIF time and, unless lat is 0, GPS place). */
    static Uri photo(double lat, double lng, String exifTime) throws Exception {
        // Writes a 64 by 48 JPEG named after the next index, so IMG_n matches the returned uri's
        // last segment n. Each photo gets a different fill colour, so no two files are identical.
        // GPS is written only when `lat` is not 0; `lng` alone does not add a place. The first
        // call after setup writes IMG_1.jpg and returns .../media/1.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + (Gallery.images.size() + 1) + ".jpg");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics paint = image.getGraphics();
        paint.setColor(new Color(0x336699 + Gallery.images.size() * 40));
        paint.fillRect(0, 0, 64, 48);
        ImageIO.write(image, "jpg", file);
        // ImageIO writes a plain JPEG first; ExifInterface then adds the time and place, and
        // `saveAttributes` rewrites the file.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, exifTime);
        if (lat != 0) {
            exif.setLatLong(lat, lng);
        }
        exif.saveAttributes();
        Gallery.images.add(file);
        return Uri.parse("content://media/external/images/media/" + Gallery.images.size());
    }

    /** The system picker the app opened answers with these photos. */
    static void pick(Activity from, Uri... photos) {
        // Waits up to 5 seconds for the app to start the picker. `getNextStartedActivity` then
        // takes that intent off the queue, and it must be a chooser.
        Screen.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent data = new Intent();
        // At least one uri is required, since the first one seeds the ClipData. The rest are
        // appended in argument order, which is the order the app receives them.
        ClipData clip = ClipData.newRawUri("photos", photos[0]);
        for (int i = 1; i < photos.length; i++) {
            clip.addItem(new ClipData.Item(photos[i]));
        }
        data.setClipData(clip);
        // what the media store opens for a picked photo (content://media/external/images/media/n)
        for (Uri photo : photos) {
            File file = Gallery.images.get(Integer.parseInt(photo.getLastPathSegment()) - 1);
            shadowOf(from.getContentResolver()).registerInputStreamSupplier(photo, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        // Delivered as RESULT_OK to the activity that started the chooser.
        shadowOf(from).receiveResult(chooser, Activity.RESULT_OK, data);
    }

    /** The system's permission prompt for this request, answered. */
    static void answerPermission(Activity activity, int requestCode, boolean grant) {
        // Waits until the latest permission request carries the expected code; an earlier request
        // with another code does not match.
        assertTrue(Screen.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(activity).getLastRequestedPermission().requestCode == requestCode, 5000));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // Granting on the application before the callback means a permission check made inside
            // the callback already sees the grant.
            grantStorage();
        }
        // One result per requested permission, all of them granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The callback is invoked here directly, standing in for the system's answer to the
        // recorded request.
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions, results);
    }

    static int tokens() {
        synchronized (backend.store) {
            // The count is read under the store lock, the same lock the retry test holds while
            // expiring tokens.
            return backend.store.ossTokens.size();
        }
    }

    static void grantStorage() {
        // Granted on the application, so it applies to every activity, including ones already
        // running.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static DiaryPublishActivity openPublish() {
        IndexActivity home = AppStart.home();
        // The home screen's centre button opens the publish screen.
        home.findViewById(R.id.bt_publish).performClick();
        return AppStart.next(home, DiaryPublishActivity.class);
    }

    /** What a finished activity set as its result, handed to the one that started it. */
    static void returnResult(Activity finished, Activity to) {
        // The activity must already have finished. Its result code and intent are passed to `to`,
        // matched by the intent that launched it.
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static String text(Activity activity, int id) {
        // Looks the id up from the window's decor view, so any view in the activity's layout is
        // found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        // The id must name a TextView inside `view`.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The travel names a travel list shows. */
    static List<String> names(RecyclerView list) {
        // Reads the adapter's list, so travels whose rows are not laid out are included.
        return ((TravelSelectAdapter) list.getAdapter()).travels.stream().map(travel -> travel.name).collect(Collectors.toList());
    }

    /** The travel's screen lists these notes, loading more pages while it has not. */
    static boolean showsInTravel(TravelContentActivity travel, List<Store.Note> notes) {
        // On each poll, if some notes are still not in the adapter's data and the layout is idle,
        // the next page is requested, and the following poll checks again, for up to 15 seconds.
        // Checking for the idle state keeps a load from being started while another is still
        // running.
        DetailNoteAdapter adapter = (DetailNoteAdapter) ((RecyclerView) travel.findViewById(R.id.recyclerView)).getAdapter();
        SmartRefreshLayout refresh = travel.findViewById(R.id.refreshLayout);
        List<String> ids = notes.stream().map(note -> note.id).collect(Collectors.toList());
        return Screen.waitFor(() -> {
            boolean shown = adapter.getData().stream().map(LkNote::getId).collect(Collectors.toList()).containsAll(ids);
            if (!shown && refresh.getState() == RefreshState.None) {
                refresh.autoLoadMore();
            }
            return shown;
        }, 15000);
    }

    /** The notes the seed did not have, in a travel, by the time they were taken. */
    static List<Store.Note> newNotes(String travelId) {
        // Keeps only notes of the given travel that were not in the store before the test.
        // Creation times have the fixed-width form "yyyy-MM-dd HH:mm:ss", so comparing the strings
        // orders them by time: 09:30:00 sorts before 09:40:00.
        return backend.store.notes.values().stream()
                .filter(note -> travelId.equals(note.travelId) && !seedNotes.contains(note.id))
                .sorted((a, b) -> a.createDate.compareTo(b.createDate))
                .collect(Collectors.toList());
    }
}
