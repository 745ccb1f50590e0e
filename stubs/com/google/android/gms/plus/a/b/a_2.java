// Stand-in for Google+'s person (obfuscated as plus.a.b.a_2): id, display name and profile
// image, as the people list and the share builder hand them out.
package com.google.android.gms.plus.a.b;

public class a_2 {

    private final String id;
    private final String name;
    private final Image image;

    public a_2(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.image = new Image(imageUrl);
    }

    /** The person's id. */
    public String g() {
        return id;
    }

    /** The person's display name. */
    public String f() {
        return name;
    }

    /** The person's profile image. */
    public Image h() {
        return image;
    }

    /** A person's profile image. */
    public static class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        /** The image's URL. */
        public String f() {
            return url;
        }
    }
}
