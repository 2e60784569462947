/*
 * Holds two fixed genre lists, thirty video tags and forty audio tags, in a singleton so every
 * caller reads the same lists. The lists are private and reached only through the two getters,
 * which choose by media type.
 */
package com.example.archivetok.data.model

object Tags {

    // Видео теги 
    private val videoTags = listOf(
        "Sci-Fi", "Horror", "Animation", "Comedy", "Drama", "Documentary",
        "Action", "Adventure", "Noir", "Silent", "Anime", "Advertising",
        "Music", "Thriller", "Western", "Education", "Industrial", "Nature",
        "Technology", "Space", "Vintage", "News", "Sports", "YouTube", "Politics",
        "Art", "Dance", "Computer", "Video Games", "Cartoons"
    )

    // Аудио теги 
    private val audioTags = listOf(
        "Rock", "Pop", "Hip Hop", "Electronic", "Jazz", "Classical", "Folk",
        "Country", "Reggae", "Blues", "Soul", "Funk", "Disco", "Techno", "House",
        "Trance", "Ambient", "Punk", "Metal", "Indie", "Alternative", "RnB",
        "Latin", "World", "Ska", "Gospel", "Bluegrass", "Lo-Fi", "Soundtrack",
        "Old Time Radio", "Audiobook", "Speech", "Field Recording", "Experimental",
        "Noise", "Drone", "Live Music", "Podcast", "Radio", "Mixtape"
    )

    // Получаем теги в зависимости от типа
    fun getVideoTags(): List<String> = videoTags
    /**
     * Both getters return the stored list itself rather than a copy, and listOf gives a read-only
     * list kept in the order written.
     */
    fun getAudioTags(): List<String> = audioTags

}
