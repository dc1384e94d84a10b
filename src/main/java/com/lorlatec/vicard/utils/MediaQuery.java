/*
 * Reads images from the shared MediaStore through one ContentResolver and turns the rows into
 * ImageItem paths or Album summaries. Each query walks its cursor from the last row back to the
 * first and drops images of about 10 KB or less, so with ascending DATE_ADDED order the newest
 * images come first. A null or empty cursor yields a new empty list, and the cursor is closed on
 * both paths.
 */
package com.lorlatec.vicard.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorlatec.vicard.model.Album;
import com.lorlatec.vicard.model.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class MediaQuery {
    private ContentResolver resolver;
    public MediaQuery(Context context){
        resolver = context.getContentResolver();
    }
    public List<ImageItem> queryImages(){
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE};

        Cursor cursor = resolver.query(uri, projection, null, null, MediaStore.Images.Media.DATE_ADDED);
        // On a fresh cursor, moveToNext reports whether any row exists; the loop then starts over
        // from moveToLast.
        if (cursor == null || !cursor.moveToNext()) {
            if (cursor != null) cursor.close();
            return new ArrayList<>();
        }

        List<ImageItem> list = new ArrayList<>();
        cursor.moveToLast();

        do {
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            // 1024 * 10 is 10240 bytes, so a 10240-byte image is skipped here but kept by
            // queryAlbums. continue inside a do-while still runs moveToPrevious, so a skipped row
            // still moves the cursor back.
            if (size <= 1024 * 10) {
                continue;
            }
            ImageItem item = new ImageItem();
            item.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            list.add(item);
        } while (cursor.moveToPrevious());
        cursor.close();

        return list;
    }

    public List<ImageItem> queryImagesByBucket(String bucketName){
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE};

        // Matches the bucket name exactly through a bound argument; apart from that the walk is
        // the same as in queryImages.
        Cursor cursor = resolver.query(uri, projection, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{bucketName}, MediaStore.Images.Media.DATE_ADDED);
        if (cursor == null || !cursor.moveToNext()) {
            if (cursor != null) cursor.close();
            return new ArrayList<>();
        }

        List<ImageItem> list = new ArrayList<>();
        cursor.moveToLast();

        do {
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            if (size <= 1024 * 10) {
                continue;
            }
            ImageItem item = new ImageItem();
            item.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            list.add(item);
        } while (cursor.moveToPrevious());
        cursor.close();

        return list;
    }

    public List<Album> queryAlbums(){
        List<Album> list = new ArrayList<>();
        Map<String, Album> map = new HashMap<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE};

        // No sort order is given, so which row is last, and the order of the albums, follow the
        // provider's default order.
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor == null || !cursor.moveToNext()) {
            if (cursor != null) cursor.close();
            return new ArrayList<>();
        }
        cursor.moveToLast();
        // The recent album's cover comes from the last row even when that image is below the size
        // limit, while its count adds only the images that are kept.
        String coverPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        Album recentAlbum = new Album("最近图片", 0, coverPath, true);
        list.add(recentAlbum);
        do {
            int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            if (size < 1024 * 10) {
                continue;
            }
            recentAlbum.incrementCount();

            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            // Albums are keyed by bucket name in the order first seen during the backward walk,
            // and the first kept image of a bucket becomes its cover. HashMap accepts a null
            // bucket name, so such images share one album. Example: rows with buckets X, Y, X from
            // first to last give the list recent, X (count 2), Y (count 1).
            if(map.keySet().contains(bucketName)){
                map.get(bucketName).incrementCount();
            }
            else {
                coverPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                Album album = new Album(bucketName, 1, coverPath);
                map.put(bucketName, album);
                list.add(album);
            }
        } while(cursor.moveToPrevious());
        cursor.close();
        return list;
    }


}
