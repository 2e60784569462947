package com.example.archivetok.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A named collection of items; themeId picks its MuseumPalettes gradient.
 */
@Entity(tableName = "exhibits")
data class ExhibitEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val themeId: Int,
    val createdAt: Long = System.currentTimeMillis()
)
