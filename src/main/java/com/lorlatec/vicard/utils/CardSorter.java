package com.lorlatec.vicard.utils;

import android.content.Context;

import com.lorlatec.vicard.model.Card;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders cards for the sorts that show the letter bar. Index 2 sorts by company and stores each
 * card's letter with setCompanyLetter; any other index sorts by name and stores it with
 * setNameLetter: the fields PersonListAdapter groups by for those indexes. The letter is the
 * pinyin initial of the text's first character, "A" to "Z", or "#" when it has none (the letters
 * of MyLetterListView). "#" comes after "Z"; within a letter the full pinyin decides.
 */
public class CardSorter {

	private static class Entry {
		Card card;
		String letter;
		String pinyin;
	}

	/**
	 * Returns a new list; the list passed in keeps its order.
	 */
	public List<Card> sort(List<Card> cards, int sortIndex, Context context) {
		List<Entry> entries = new ArrayList<Entry>();
		for (Card card : cards) {
			Entry entry = new Entry();
			entry.card = card;
			String text = sortIndex == 2 ? card.getCompanyName() : card.getPersonName();
			entry.pinyin = toPinyin(text == null ? "" : text.trim());
			char first = entry.pinyin.length() > 0 ? entry.pinyin.charAt(0) : ' ';
			entry.letter = first >= 'a' && first <= 'z' ? String.valueOf((char) (first - 'a' + 'A')) : "#";
			if (sortIndex == 2) {
				card.setCompanyLetter(entry.letter);
			} else {
				card.setNameLetter(entry.letter);
			}
			entries.add(entry);
		}
		Collections.sort(entries, new Comparator<Entry>() {
			@Override
			public int compare(Entry a, Entry b) {
				boolean aOther = a.letter.equals("#");
				if (aOther != b.letter.equals("#")) {
					return aOther ? 1 : -1;
				}
				int result = a.letter.compareTo(b.letter);
				return result != 0 ? result : a.pinyin.compareTo(b.pinyin);
			}
		});
		List<Card> sorted = new ArrayList<Card>();
		for (Entry entry : entries) {
			sorted.add(entry.card);
		}
		return sorted;
	}

	/**
	 * Lower-case letters stay, each Chinese character becomes its first pinyin reading (e.g.
	 * "zhang1"), anything else is kept as it is.
	 */
	private static String toPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] readings = c < 128 ? null : PinyinHelper.toHanyuPinyinStringArray(c);
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
