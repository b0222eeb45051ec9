package com.qrcomic.entity;

/**
 * Stand-in for the comic module's book entity (the comic module is outside code that no registry
 * serves): a comic on the user's shelf, by id and title.
 */
public class ComicBook {
    public String id;
    public String title;
    public String author;

    public ComicBook() {
    }

    public ComicBook(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
