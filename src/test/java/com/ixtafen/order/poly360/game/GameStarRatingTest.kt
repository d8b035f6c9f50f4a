package com.ixtafen.order.poly360.game

import com.ixtafen.order.poly360.model.list.ImageInfo
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rating GameActivity gives a cleared level: type 0 is the five-star scale, type 1 three. */
class GameStarRatingTest {
    /**
     * levelIndex counts from 0, so index 8 is the ninth level.
     */
    private fun stars(type: Int, seconds: Int, levelIndex: Int) = ImageInfo.getStarNum(type, seconds, levelIndex)

    @Test
    fun theFirstNineLevelsGiveFullStarsWhateverTheTime() {
        assertEquals(5, stars(0, 999, 8))
        assertEquals(3, stars(1, 999, 8))
    }

    /**
     * Looser limits at index 20 than at 1000: five stars up to 58 s there against 46 s here.
     */
    @Test
    fun laterLevelsLoseStarsAsTheTimeRisesWithLimitsThatLoosenEvery17Levels() {
        // Level index 20 (tag 1): five stars up to 58 s, four up to 117, three up to 155.
        assertEquals(listOf(5, 4, 4, 3, 3, 2), listOf(58, 59, 117, 118, 155, 156).map { stars(0, it, 20) })
        // Three stars up to 33 s, two up to 57.
        assertEquals(listOf(3, 2, 2, 1), listOf(33, 34, 57, 58).map { stars(1, it, 20) })
        // Far levels stop loosening at 46/90/120 and 19/36 seconds.
        assertEquals(listOf(5, 4, 3, 2), listOf(46, 90, 120, 121).map { stars(0, it, 1000) })
        assertEquals(listOf(3, 2, 1), listOf(19, 36, 37).map { stars(1, it, 1000) })
    }
}
