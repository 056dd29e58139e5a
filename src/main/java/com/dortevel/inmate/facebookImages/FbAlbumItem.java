/*
 * Mutable holder for one album's id, name, photo count and cover image URL, all kept as strings.
 */
package com.dortevel.inmate.facebookImages;

public class FbAlbumItem {
    private String albumId;
    private String albumName;
    /**
     * The count is text. The adapter compares it with "1", and the album fragments parse it with
     * Integer.valueOf, so it must be a decimal integer string.
     */
    private String albumCount;
    private String imageUrl;

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumCount(String albumCount) {
        this.albumCount = albumCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumCount() {
        return albumCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
