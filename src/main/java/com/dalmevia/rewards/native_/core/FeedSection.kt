/*
 * One titled group of feed items labeled with its kind.
 */
package com.dalmevia.rewards.native_.core

data class FeedSection(
    val kind: String,
    val title: String,
    val items: List<Item>
)
