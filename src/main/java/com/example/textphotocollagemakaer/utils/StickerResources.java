/*
 * Holds the drawable resource ids of the sticker sets as five public arrays, one per tab. The
 * arrays are instance fields built for each new StickerResources, so changing one object's array
 * leaves other objects alone.
 */
package com.example.textphotocollagemakaer.utils;

import com.example.textphotocollagemakaer.R;

/**
 * The sticker drawables of the five tabs Food, Love, Text, Smile and Fun.
 */
public class StickerResources {
    /**
     * Eleven food stickers, food_sticker1 to food_sticker11 in order. The elements are Integer
     * rather than int, so Arrays.asList gives a list of the ids instead of a single element.
     */
    public Integer[] foodStickers = {
            R.drawable.food_sticker1,
            R.drawable.food_sticker2,
            R.drawable.food_sticker3,
            R.drawable.food_sticker4,
            R.drawable.food_sticker5,
            R.drawable.food_sticker6,
            R.drawable.food_sticker7,
            R.drawable.food_sticker8,
            R.drawable.food_sticker9,
            R.drawable.food_sticker10,
            R.drawable.food_sticker11,
    };
    /**
     * Twenty-one love stickers, love_sticker1 to love_sticker21 in order.
     */
    public Integer[] loveStickers = {
            R.drawable.love_sticker1,
            R.drawable.love_sticker2,
            R.drawable.love_sticker3,
            R.drawable.love_sticker4,
            R.drawable.love_sticker5,
            R.drawable.love_sticker6,
            R.drawable.love_sticker7,
            R.drawable.love_sticker8,
            R.drawable.love_sticker9,
            R.drawable.love_sticker10,
            R.drawable.love_sticker11,
            R.drawable.love_sticker12,
            R.drawable.love_sticker13,
            R.drawable.love_sticker14,
            R.drawable.love_sticker15,
            R.drawable.love_sticker16,
            R.drawable.love_sticker17,
            R.drawable.love_sticker18,
            R.drawable.love_sticker19,
            R.drawable.love_sticker20,
            R.drawable.love_sticker21,
    };
    /**
     * Nineteen text stickers, text_sticker1 to text_sticker19 in order.
     */
    public Integer[] textStickers = {
            R.drawable.text_sticker1,
            R.drawable.text_sticker2,
            R.drawable.text_sticker3,
            R.drawable.text_sticker4,
            R.drawable.text_sticker5,
            R.drawable.text_sticker6,
            R.drawable.text_sticker7,
            R.drawable.text_sticker8,
            R.drawable.text_sticker9,
            R.drawable.text_sticker10,
            R.drawable.text_sticker11,
            R.drawable.text_sticker12,
            R.drawable.text_sticker13,
            R.drawable.text_sticker14,
            R.drawable.text_sticker15,
            R.drawable.text_sticker16,
            R.drawable.text_sticker17,
            R.drawable.text_sticker18,
            R.drawable.text_sticker19,
    };
    /**
     * Only two entries, taken from the smiley_sticker drawables for the Smile tab.
     */
    public Integer[] smileStickers = {
            R.drawable.smiley_sticker1,
            R.drawable.smiley_sticker2,
    };
    /**
     * Nineteen entries from the animal_sticker drawables, numbered 1 to 19; this is the set behind
     * the Fun tab.
     */
    public Integer[] funStickers = {
            R.drawable.animal_sticker1,
            R.drawable.animal_sticker2,
            R.drawable.animal_sticker3,
            R.drawable.animal_sticker4,
            R.drawable.animal_sticker5,
            R.drawable.animal_sticker6,
            R.drawable.animal_sticker7,
            R.drawable.animal_sticker8,
            R.drawable.animal_sticker9,
            R.drawable.animal_sticker10,
            R.drawable.animal_sticker11,
            R.drawable.animal_sticker12,
            R.drawable.animal_sticker13,
            R.drawable.animal_sticker14,
            R.drawable.animal_sticker15,
            R.drawable.animal_sticker16,
            R.drawable.animal_sticker17,
            R.drawable.animal_sticker18,
            R.drawable.animal_sticker19,
    };
}
