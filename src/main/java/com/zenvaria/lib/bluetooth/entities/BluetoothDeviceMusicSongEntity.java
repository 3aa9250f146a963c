/*
 * Serializable song record with converters to and from the BluzManagerData music types. A single
 * MusicEntry converts through from with eight fields, including lyric. Lists convert from and to
 * PListEntry with only seven fields and no lyric. A song that passes through the list converters
 * therefore keeps lyric at its default of false, and a lyric value set on the entity does not
 * reach the PListEntry.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceMusicSongEntity implements Serializable {
    private String album;// 专辑
    private String artist;// 艺术家
    private String genre;// 流派
    private int index;// 序号
    private String mimeType;// 类型
    private String name;// 名字
    private String title;// 标题
    /**
     * Only the single-entry from and setLyric set this flag.
     */
    private boolean lyric;

    /**
     * The converters use this constructor and then fill the fields directly.
     */
    public BluetoothDeviceMusicSongEntity() {
    }


    /**
     * A null entry returns null rather than an empty song.
     */
    public static BluetoothDeviceMusicSongEntity from(BluzManagerData.MusicEntry dataEntry) {
        if (dataEntry != null) {
            BluetoothDeviceMusicSongEntity entity = new BluetoothDeviceMusicSongEntity();
            entity.album = dataEntry.album;
            entity.artist = dataEntry.artist;
            entity.genre = dataEntry.genre;
            entity.index = dataEntry.index;
            entity.mimeType = dataEntry.mimeType;
            entity.name = dataEntry.name;
            entity.title = dataEntry.title;
            entity.lyric = dataEntry.lyric;
            return entity;
        }
        return null;
    }

    /**
     * A null list returns null and an empty list returns an empty list. Entry order is kept, and a
     * null element throws NullPointerException.
     */
    public static List<BluetoothDeviceMusicSongEntity> from(List<BluzManagerData.PListEntry> dataEntries) {
        List<BluetoothDeviceMusicSongEntity> entities = new ArrayList<>();
        if (dataEntries != null) {
            for (int i = 0;i < dataEntries.size(); i++) {
                BluetoothDeviceMusicSongEntity entity = new BluetoothDeviceMusicSongEntity();
                entity.album = dataEntries.get(i).album;
                entity.artist = dataEntries.get(i).artist;
                entity.genre = dataEntries.get(i).genre;
                entity.index = dataEntries.get(i).index;
                entity.mimeType = dataEntries.get(i).mimeType;
                entity.name = dataEntries.get(i).name;
                entity.title = dataEntries.get(i).title;
                entities.add(entity);
            }
            return entities;
        }
        return null;
    }

    /**
     * Mirror of the list from: a null list returns null, and each entity becomes a new PListEntry
     * carrying the same seven fields.
     */
    public static List<BluzManagerData.PListEntry> to(List<BluetoothDeviceMusicSongEntity> dataEntries) {
        List<BluzManagerData.PListEntry> entities = new ArrayList<>();
        if (dataEntries != null) {
            for (int i = 0;i < dataEntries.size(); i++) {
                BluzManagerData.PListEntry entity = new BluzManagerData.PListEntry();
                entity.album = dataEntries.get(i).album;
                entity.artist = dataEntries.get(i).artist;
                entity.genre = dataEntries.get(i).genre;
                entity.index = dataEntries.get(i).index;
                entity.mimeType = dataEntries.get(i).mimeType;
                entity.name = dataEntries.get(i).name;
                entity.title = dataEntries.get(i).title;
                entities.add(entity);
            }
            return entities;
        }
        return null;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getGenre() {
        return genre;
    }

    public int getIndex() {
        return index;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLyric() {
        return lyric;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLyric(boolean lyric) {
        this.lyric = lyric;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
