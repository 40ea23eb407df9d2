package com.ixnovia.motivationalquotes;

/** Only the type of a field of Fragment_Newest, which never uses it. */
public class GalleryAdapter {
}
