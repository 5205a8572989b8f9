/*
 * Checks the shared utility classes directly: contact lookup through a stub contacts provider,
 * intent extras, resized image URLs, JSON parsing, phone number checks and file saving. The nested
 * Contacts provider answers both the contact list query and the per-contact phone query. It
 * records every phone cursor it hands out, so the test can see which contacts were asked for
 * numbers and that the utility closed those cursors.
 */
package cn.briberia.qishi_lezhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import cn.briberia.common.json.JSONParser;
import cn.briberia.common.utils.FileUtils;
import cn.briberia.common.utils.ImageUtils;
import cn.briberia.common.utils.IntentUtils;
import cn.briberia.common.utils.PhoneAddressUtils;
import cn.briberia.common.utils.Regexp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 供调用方直接使用的工具，以及各项工作依赖的规则。 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /** 通讯录：张三有两个号码，李四没有号码。 */
    public static class Contacts extends ContentProvider {
        /**
         * Static so that the test can read it after the utility has run; it is never cleared, so
         * its count holds only for the single test that installs the provider.
         */
        static final List<Cursor> phoneCursors = new java.util.ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                cursor.addRow(new Object[]{1, "张三", 1});
                cursor.addRow(new Object[]{2, "李四", 0});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1"});
            phoneCursors.add(cursor);
            // Phone queries are told apart only by a selection ending in "= 1", the first
            // contact's id; any other selection gets an empty cursor.
            if (selection.endsWith("= 1")) {
                cursor.addRow(new Object[]{"13800000000"});
                cursor.addRow(new Object[]{"13900000000"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void utilitiesServeTheirCallers() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        List<java.util.HashMap<String, String>> contacts = PhoneAddressUtils.getContact(RuntimeEnvironment.getApplication());
        // There is one entry, for the first contact, holding its first number; the second number
        // and the contact without a phone add nothing.
        assertEquals(1, contacts.size());
        assertEquals("13800000000", contacts.get(0).get("phoneNumber"));
        assertEquals("张三", contacts.get(0).get("disPlayName"));
        // A single phone cursor means the contact flagged as having no number was never queried
        // for one.
        assertEquals(1, Contacts.phoneCursors.size());
        assertTrue(Contacts.phoneCursors.get(0).isClosed());

        Intent intent = new Intent();
        IntentUtils.put(intent, "a", 5);
        IntentUtils.put(intent, "b", null);
        assertEquals("5", intent.getStringExtra("a"));
        // Values are stored as strings: 5 becomes "5" and null becomes the empty string.
        assertEquals("", intent.getStringExtra("b"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            ImageUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("http://res.shop.example/1232/23389/kjkjfh923cz_800_800.png", printed.toString().trim());
    }

    @Test
    public void jsonParserTurnsObjectsArraysAndBadText() {
        JSONParser parser = new JSONParser();
        List<Map> object = parser.execute("{\"a\":{\"b\":[1,{\"c\":\"d\"}]},\"e\":{}}");
        assertEquals(1, object.size());
        List inner = (List) ((Map) object.get(0).get("a")).get("b");
        // Whole numbers come back as Integer, because assertEquals compares the boxed 1 with the
        // element using equals.
        assertEquals(1, inner.get(0));
        assertEquals("d", ((Map) inner.get(1)).get("c"));
        assertTrue(((Map) object.get(0).get("e")).isEmpty());

        List<Map> array = parser.execute("[{\"x\":1},{\"x\":2}]");
        assertEquals(2, array.size());
        assertEquals(2, array.get(1).get("x"));

        // Empty and non-JSON text give an empty list rather than null or an exception, while
        // StringToJSONObjectParser gives null for broken text.
        assertTrue(parser.execute("").isEmpty());
        assertTrue(parser.execute("not json").isEmpty());
        assertNull(parser.StringToJSONObjectParser("{broken"));
    }

    @Test
    public void resizedImageUrlsFollowTheSizeBuckets() {
        assertEquals("a/b_200_200.png", ImageUtils.getResizeUrl("a/b.png", 200));
        // Sizes round up to a bucket: 200 stays 200 and 201 becomes 300. Above 1000 the suffix is
        // _0_0, a size of 0 leaves the URL unchanged, and a URL with no extension is left alone.
        assertEquals("a/b_300_300.png", ImageUtils.getResizeUrl("a/b.png", 201));
        assertEquals("a/b_1000_1000.png", ImageUtils.getResizeUrl("a/b.png", 1000));
        assertEquals("a/b_0_0.png", ImageUtils.getResizeUrl("a/b.png", 1001));
        assertEquals("a/b.png", ImageUtils.getResizeUrl("a/b.png", 0));
        assertEquals("a/b", ImageUtils.getResizeUrl("a/b", 150));
    }

    @Test
    public void phoneNumbersAreMainlandMobiles() {
        // Accepted numbers have 11 digits, begin with 1 and have a second digit such as 3 or 9; a
        // first digit of 2, a second digit of 2 and a 12-digit number are all rejected.
        assertTrue(Regexp.checkPhone("13800000000"));
        assertTrue(Regexp.checkPhone("19900000000"));
        assertFalse(Regexp.checkPhone("12345"));
        assertFalse(Regexp.checkPhone("23800000000"));
        assertFalse(Regexp.checkPhone("12800000000"));
        assertFalse(Regexp.checkPhone("138000000001"));
    }

    @Test
    public void fileUtilsReadsNothingFromAMissingFileAndReplacesOnSave() {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/base/new";
        // A missing file reads as the empty string.
        assertEquals("", FileUtils.ReadFile("userInfo.txt", path));
        FileUtils.fileSave("userInfo.txt", "{\"userName\":\"测试用户\",\"uid\":\"u1\"}", path);
        FileUtils.fileSave("userInfo.txt", "{\"uid\":\"u2\"}", path);
        // The second save replaces the first content instead of appending to it, and saving
        // creates the missing directory.
        assertEquals("{\"uid\":\"u2\"}", FileUtils.ReadFile("userInfo.txt", path));
        assertTrue(new File(path, "userInfo.txt").isFile());
    }
}
