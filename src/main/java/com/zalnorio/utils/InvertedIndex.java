/*
 * Builds a word index over the String fields of arbitrary objects and answers substring searches
 * against it. add() reads the named fields by reflection, lowercases them, splits them into words,
 * filters the words, and files each object under every word it contains. The words are kept in a
 * list ordered by String.compareTo, so the binary-search insert can place each new word. search()
 * matches query words as substrings of indexed terms. It copies the matched terms into a nested
 * currentSearchIndex, so later searches scan only those terms until reset() or clear() is called.
 */
package com.zalnorio.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class InvertedIndex {

    String TAG = InvertedIndex.class.getSimpleName();

    /**
     * Both length bounds are inclusive and are checked after digits have been removed from the
     * word.
     */
    private int minLength = 2;
    private int maxLength = 45;
    /**
     * Separator characters for both add() and search(). Inside the class, ".-/" is a range
     * covering '.' and '/'.
     */
    private String splitRegex = "[.-/ :_\\-?&=(),%~'{}+#\\[\\]]+";
    /**
     * Stays null until the first add() or a setExclusion() call. isValid() reads it without a null
     * check.
     */
    private HashSet<String> exclusion;
    private boolean numbersNotAllowed = true;

    /**
     * Sorted ascending by term, which the binary searches in both insert methods rely on. Every
     * get(i) walks the linked list.
     */
    private LinkedList<Term> index;
    /**
     * Holds the terms matched since the last reset. When it is non-null, search() scans this
     * narrower index instead of the full one.
     */
    private InvertedIndex currentSearchIndex;

    public InvertedIndex() {
        index = new LinkedList<>();
    }

    /**
     * Creates the set of words that are never indexed.
     */
    private void createExclusionSet() {
        exclusion = new HashSet<>();
        exclusion.add("http");
        exclusion.add("html");
        exclusion.add("htm");
        exclusion.add("mp3");
        exclusion.add("mp4");
        exclusion.add("jpg");
        exclusion.add("jpeg");

    }

    /**
     * @param string
     * @return whether the word may be indexed.
     */
    private boolean isValid(String string) {
        // For example, "ab" passes with the default minimum of 2, while "a" fails. With digit
        // removal on, "mp3" has already become "mp" before this check, so the "mp3" and "mp4"
        // exclusions only apply when numbers are allowed.
        return !string.equals("") && string.length() >= minLength && string.length() <= maxLength && !exclusion.contains(string);
    }

    /**
     * Function to insert a new Term in Index.
     *
     * @param obj
     * @param attributes
     * @throws SecurityException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws ArrayIndexOutOfBoundsException
     */
    public void add(Object obj, String[] attributes) throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException, ArrayIndexOutOfBoundsException {
        // A null obj throws NullPointerException here, before anything is inserted.
        obj.getClass();
        // The default exclusion set is made on the first call, unless setExclusion() gave one.
        if (exclusion == null)
            createExclusionSet();
        String[] fieldContent = new String[attributes.length];

        for (int i = 0; i < attributes.length; i++) {
            // A missing field throws NoSuchFieldException partway through. Words from earlier
            // attributes stay in the index.
            Field field = getField(attributes[i], obj);
            field.setAccessible(true);
            // A field that is not a String throws ClassCastException. A null field is skipped, and
            // its slot in fieldContent stays null.
            String content = (String) field.get(obj);
            if(content == null)
                continue;
            fieldContent[i] = ((String) field.get(obj)).toLowerCase().trim();

            // For example, "My_Song-2.mp3" becomes "my_song-2.mp3", which splits into "my",
            // "song", "2" and "mp3". With digit removal on, "2" becomes empty and fails isValid.
            String[] words = fieldContent[i].split(splitRegex);
            for (String word : words) {
                if(numbersNotAllowed)
                    word = word.replaceAll("[0-9]+", "");
                if (isValid(word))
                    insert(word, obj);
            }
        }
    }

    /**
     * @param name : name of the field.
     * @param o : The key object.
     * @return Field specifying.
     * @throws NoSuchFieldException
     */
    private Field getField(String name, Object o) throws NoSuchFieldException {
        // Starts at the runtime class and walks up the hierarchy, stopping before Object. The
        // first declaration found wins, so a subclass field hides a superclass field with the same
        // name.
        Class currentClass = o.getClass();
        while (currentClass != null && !currentClass.equals(Object.class)) {
            try {
                return currentClass.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                currentClass = currentClass.getSuperclass();
            }
        }

        throw new NoSuchFieldException();
    }

    /**
     * Searching each word individually
     * @param query
     */
    public List<Object> search(String query) {
        // Each typed word is treated as add() treats an indexed one.
        String[] terms = query.toLowerCase().split(splitRegex);
        // Mirrors add(): a query word like "v2ray" becomes "vray".
        for (int i = 0; i < terms.length; i++)
            if (numbersNotAllowed)
                terms[i] = terms[i].replaceAll("[0-9]+", "");

        // Only the raw query is tested for emptiness. A query of separators only, such as " ",
        // yields empty words, which are all skipped below, so the result is an empty list. Query
        // words have no minimum length, so "a" matches every term containing "a".
        if (query.equals(""))
            return null;

        LinkedList<Term> currentSearchList;
        // The first search after a reset scans the full index and seeds a fresh narrowing index.
        if(currentSearchIndex == null){
            currentSearchIndex = new InvertedIndex();
            currentSearchList = index;
        }else{
            currentSearchList = currentSearchIndex.index;
        }
        HashSet<Object> resultsSet = new HashSet<>();
        HashMap<String,Object> objHashMap = new HashMap<>();
        for (Term t : currentSearchList) {
            for(String word : terms){
                // contains() already covers equality, so a term matches whenever the query word
                // appears anywhere inside it.
                if(!word.equals("") && (t.term.equalsIgnoreCase(word) || t.term.contains(word))){
                    resultsSet.addAll(t.objects);
                    // From the second search onward, currentSearchList is this same narrowing
                    // index. Every term found in it is already present, so insert(Term) returns
                    // without modifying the list, which keeps the loop free of
                    // concurrent-modification errors.
                    currentSearchIndex.insert(t);
                }
            }

        }
        // The HashSet removes duplicate objects reached through several terms. The order of the
        // returned list is unspecified.
        return new ArrayList<>(resultsSet);
    }

    /**
     * Chains one lookahead per term. For example, {"ab","cd"} gives "(?=ab)(?=cd)". The terms are
     * not escaped.
     */
    private String buildSearchRegex(String[] terms){
        String regex = "";
        for(String term : terms)
            regex += String.format("(?=%s)",term);
        return regex;
    }

    /**
     * The next search scans the full index again and starts a new narrowing index.
     */
    public void reset(){
        currentSearchIndex = null;
    }

    /** Drops every term, before the index is filled again from scratch. */
    public void clear(){
        index.clear();
        reset();
    }

    /**
     * Creating a String representing the index.
     */
    @Override
    public String toString() {
        // One line per term in sorted order: the term padded to 17 characters, then the number of
        // objects filed under it.
        String invIndex = "";
        for (Term i : index)
            invIndex += i.toString();
        return invIndex;
    }

    /**
     * Inserting a new Term in the Inverted Index.
     *
     * @param term : either a single word or phrase.
     * @param o:   The key object.
     */
    private void insert(String term, Object o) {
        // Binary search for the word. An existing term just gains the object. Otherwise, the last
        // middle position is used to place the new term. For example, inserting "bat" into [apple,
        // cat, dog] goes mid=1 ("cat", so high=0), then mid=0 ("apple", so low=1). The loop ends
        // with middle=0, and since "bat" sorts after "apple", it is added at index 1.
        if (term != null) {
            if (index.size() != 0) {
                int low = 0;
                int high = index.size() - 1;
                int middle = 0;
                while (low <= high) {
                    middle = (low + high) / 2;
                    if (term.compareTo(index.get(middle).term) > 0) {
                        low = middle + 1;
                    } else if (term.compareTo(index.get(middle).term) < 0) {
                        high = middle - 1;
                    } else {
                        index.get(middle).addObject(o);
                        return;
                    }
                }
                Term tmid = index.get(middle);
                if (term.compareTo(tmid.term) < 0) {
                    index.add(middle, new Term(term, o));
                } else
                    index.add(middle + 1, new Term(term, o));
            } else
                index.add(new Term(term, o));
        }
    }

    /**
     * Inserting a new Term in the Inverted Index.
     *
     * @param t
     */
    private void insert(Term t) {
        // Same placement as the word insert, but an existing term is left untouched. The Term
        // object itself is shared, so objects added to it later through the main index also appear
        // in the narrowing index.
        if (index.size() != 0) {
            int low = 0;
            int high = index.size() - 1;
            int middle = 0;
            while (low <= high) {
                middle = (low + high) / 2;
                if (t.term.compareTo(index.get(middle).term) > 0) {
                    low = middle + 1;
                } else if (t.term.compareTo(index.get(middle).term) < 0) {
                    high = middle - 1;
                } else {
                    return;
                }
            }
            Term tmid = index.get(middle);
            if (t.term.compareTo(tmid.term) < 0) {
                index.add(middle, t);
            } else
                index.add(middle + 1, t);
        } else
            index.add(t);
    }

    /**
     * Maintaining the Inverted Index sorted.
     */
    private void sort() {
        // Orders terms with the same comparison both insert methods use.
        Comparator<Term> c = new Comparator<Term>() {
            @Override
            public int compare(Term lhs, Term rhs) {
                return lhs.term.compareTo(rhs.term);
            }
        };
        Collections.sort(index, c);
    }

    public int getMinLength() {
        return minLength;
    }

    /**
     * Sets minLength, the lower bound checked in isValid.
     */
    public void setMinSize(int minSize) {
        this.minLength = minSize;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getSplitRegex() {
        return splitRegex;
    }

    /**
     * Used by both add() and search(). Changing it after indexing makes queries split differently
     * from the stored words.
     */
    public void setSplitRegex(String splitRegex) {
        this.splitRegex = splitRegex;
    }

    public HashSet<String> getExclusion() {
        return exclusion;
    }

    /**
     * Setting it before the first add() keeps the default set from being created. Passing null
     * brings the default back at the next add().
     */
    public void setExclusion(HashSet<String> exclusion) {
        this.exclusion = exclusion;
    }

    public boolean getNumbersNotAllowed() {
        return numbersNotAllowed;
    }

    public void setNumbersNotAllowed(boolean numbersNotAllowed) {
        this.numbersNotAllowed = numbersNotAllowed;
    }

    public int size(){
        return index.size();
    }

    /**
     * Representing each term and its key objects.
     */
    private class Term implements Comparable {

        String term;
        /**
         * The same object added twice under one word is stored once, according to the object's
         * equals and hashCode.
         */
        HashSet<Object> objects;

        public Term(String term, Object o) {
            this.term = term;
            objects = new HashSet<>();
            objects.add(o);
        }

        public void addObject(Object obj) {
            objects.add(obj);
        }

        @Override
        public String toString() {
            return String.format("%-17s: %s\n", term, objects.size());
        }

        @Override
        public int compareTo(Object o) {
            return term.compareTo(((Term) o).term);
        }

    }

}
