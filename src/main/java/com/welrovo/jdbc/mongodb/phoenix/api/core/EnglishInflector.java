/*
 * Converts English words between singular and plural forms. It first looks words up in two tables,
 * built once from word lists in the static initializer, and falls back to suffix rules for words
 * not found. singularize and pluralize have the same shape: a word already in the wanted form's
 * table comes back unchanged, and a table hit is recased to follow the input. Otherwise the ending
 * is rewritten, with the added letters in upper or lower case to match the input's last character.
 * All members are static and the constructor is private, so the class is never instantiated.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.util.HashMap;
import java.util.Map;

public class EnglishInflector {

    private EnglishInflector() {
    }

    /**
     * Keys are lower-case known plurals, each mapped to its singular, so lookups must lower-case
     * the word first.
     */
    static final Map<String, String> PLURAL_TO_SINGULAR = new HashMap<>();

    /**
     * Keys are lower-case known singulars, each mapped to its plural; singularize treats any key
     * here as already singular.
     */
    static final Map<String, String> SINGULAR_TO_PLURAL = new HashMap<>();

    /**
     * Words whose plural equals the singular; each goes into both tables mapped to itself, so both
     * methods return it as given.
     */
    private static final String[] NOT_CHANGED = {"barracks", "bentō", "bento", "bison", "buffalo", "cod", "crossroads", "deer", "duck", "elk",
            "fish", "gallows", "hair", "headquarters", "kiwi", "means", "moose", "offspring", "otaku", "pike", "quail", "salmon", "samurai",
            "series", "sheep", "shrimp", "species", "squid", "swine", "trout", "turf"};

    /**
     * Singulars that take es; the static block stores word to word plus es and back, e.g. potato
     * and potatoes.
     */
    private static final String[] ES_PLURALS = {"abyss", "address", "arch", "atlas", "batch", "beach", "brush", "bus", "church", "circus", "domino",
            "echo", "embargo", "fax", "flush", "hero", "hoax", "index", "iris", "kiss", "mango", "mess", "motto", "pass", "potato", "reflex",
            "scratch", "splash", "stitch", "tax", "tomato", "tornado", "torpedo", "veto", "volcano", "waltz", "wash", "watch"};

    /**
     * Flat list of singular and plural pairs read two at a time, so its length must stay even or
     * the loop reads past the end. alumnus appears twice: its plural ends up as alumni from the
     * later pair, while both alumnae and alumni singularize to alumnus.
     */
    private static final String[] IRREGULARS = {"addendum", "addenda", "alga", "algae", "alumnus", "alumnae", "alumnus", "alumni",
            "amoeba", "amoebae", "analysis", "analyses", "anathema", "anathemata", "antenna", "antennae", "apex", "apices",
            "appendix", "appendices", "aquarium", "aquaria", "automaton", "automata", "axis", "axes", "baby", "babies", "bacillus",
            "bacilli", "bacterium", "bacteria", "basis", "bases", "beau", "beaux", "bureau", "bureaux", "cactus", "cacti", "calf", "calves",
            "canoe", "canoes", "château", "châteaux", "chateau", "chateaux", "cherry", "cherries", "cherub", "cherubim", "child", "children", "city", "cities",
            "copy", "copies", "corpus", "corpora", "corrigendum", "corrigenda", "crisis", "crises", "criterion", "criteria", "curriculum",
            "curricula", "datum", "data", "daughter-in-law", "daughters-in-law", "diagnosis", "diagnoses", "die",
            "dice", "dictionary", "dictionaries", "dogma", "dogmata", "dormouse", "dormice", "dwarf", "dwarves", "ellipsis",
            "ellipses", "elf", "elves", "emphasis", "emphases", "erratum", "errata", "family", "families", "father-in-law",
            "fathers-in-law", "foot", "feet", "fly", "flies", "focus", "foci", "formula", "formulae", "fungus", "fungi", "goose", "geese", "genus",
            "genera", "genesis", "geneses", "half", "halves", "hippopotamus", "hippopotami", "hoof", "hooves", "hypothesis",
            "hypotheses", "index", "indices", "knife", "knives", "lady", "ladies", "larva", "larvae", "leaf", "leaves", "lemma",
            "lemmata", "libretto", "libretti", "louse", "lice", "life", "lives", "loaf", "loaves", "matrix", "matrices", "matzah",
            "matzot", "medium", "media", "memorandum", "memoranda", "man", "men", "mouse", "mice", "millennium", "millennia",
            "mother-in-law", "mothers-in-law", "nanny", "nannies", "nebula", "nebulae", "nemesis", "nemeses", "neurosis", "neuroses",
            "nucleus", "nuclei", "oasis", "oases", "octopus", "octopi", "ovum", "ova", "paralysis", "paralyses", "parenthesis",
            "parentheses", "party", "parties", "penny", "pennies", "person", "people", "phalanx", "phalanges", "phenomenon",
            "phenomena", "plateau", "plateaux", "singular", "plural", "polyhedron", "polyhedra", "poppy", "poppies", "quiz", "quizzes",
            "radius", "radii", "runner-up", "runners-up", "scarf", "scarves", "schema", "schemata", "self", "selves",
            "seraph", "seraphim", "sheaf", "sheaves", "shelf", "shelves", "son-in-law", "sons-in-law", "spy", "spies", "staff", "staves",
            "stimulus", "stimuli", "story", "stories", "stratum", "strata", "stylus", "styli", "syllabus", "syllabi", "symposium",
            "symposia", "synopsis", "synopses", "tableau", "tableaux", "tooth", "teeth", "tempo", "tempi", "terminus", "termini",
            "thesis", "theses", "thief", "thieves", "try", "tries", "vertebra", "vertebrae", "vertex", "vertices", "virtuoso",
            "virtuosi", "viscus", "viscera", "wharf", "wharves", "wife", "wives", "wolf", "wolves", "woman", "women"};

    static {
        for (String s : NOT_CHANGED) {
            SINGULAR_TO_PLURAL.put(s, s);
            PLURAL_TO_SINGULAR.put(s, s);
        }
        for (String s : ES_PLURALS) {
            SINGULAR_TO_PLURAL.put(s, s + "es");
            PLURAL_TO_SINGULAR.put(s + "es", s);
        }
        // Runs after the two loops above, so an irregular pair replaces any entry they made for
        // the same singular: index maps to indices, not indexes, though indexes still singularizes
        // to index.
        for (int i = 0; i < IRREGULARS.length; i += 2) {
            SINGULAR_TO_PLURAL.put(IRREGULARS[i], IRREGULARS[i + 1]);
            PLURAL_TO_SINGULAR.put(IRREGULARS[i + 1], IRREGULARS[i]);
        }
    }

    /**
     * Return a singular version of a English word.
     * @param name a not-null word
     * @return the singular form; never null
     */
    public static String singularize(String name) {
        // A known singular, ignoring case, is returned as given; NOT_CHANGED words are singular
        // keys too, so sheep or Series stop here.
        if (SINGULAR_TO_PLURAL.containsKey(name.toLowerCase())) {
            return name;
        }
        String singular = name;
        int origLength = name.length();
        // The name must have at least one character, since this read comes before the length check
        // below.
        char lastChar = name.charAt(origLength - 1);
        boolean lastIsLower = Character.isLowerCase(lastChar);
        // Too short to singularize
        if (2 >= origLength) {
            return name;
        }
        // Known plurals first
        if (lastIsLower) {
            // A table hit is recased to follow the input. With a lower-case last letter, the
            // singular keeps lower case but takes a capital first letter if the input had one, so
            // Mice gives Mouse. Otherwise it is fully upper-cased, so MICE gives MOUSE.
            String match = PLURAL_TO_SINGULAR.get(name.toLowerCase());
            if (match != null) {
                return Character.isUpperCase(name.charAt(0)) ? Character.toUpperCase(match.charAt(0)) + match.substring(1) : match;
            }
        } else {
            String match = PLURAL_TO_SINGULAR.get(name.toLowerCase());
            if (match != null) {
                return match.toUpperCase();
            }
        }
        // beforeLast1 holds the final character and beforeLast2 the one before it, both
        // lower-cased so the rules ignore case. The suffix written back is upper case when the
        // input's last letter was not lower case, e.g. PONIES gives PONY.
        char beforeLast1 = Character.toLowerCase(lastChar);
        char beforeLast2 = Character.toLowerCase(name.charAt(origLength - 2));
        // A trailing i is read as a Latin plural and becomes us, e.g. abaci gives abacus. Words
        // ending in neither i nor s fall through unchanged, e.g. table.
        if (beforeLast1 == 'i') {
            singular = name.substring(0, origLength - 1) + (lastIsLower ? "us" : "US");
        } else if (beforeLast1 == 's') {
            // Three-letter words ending in s just lose it, e.g. abs gives ab; the reads at
            // origLength - 4 below need at least four letters.
            if (origLength < 4) {
                singular = name.substring(0, origLength - 1);
            } else {
                char beforeLast3 = Character.toLowerCase(name.charAt(origLength - 3));
                char beforeLast4 = Character.toLowerCase(name.charAt(origLength - 4));
                // The letters before es are tested in order: ponies gives pony, boxes gives box,
                // matches gives match, glasses gives glass and shoes gives shoe. Listed es plurals
                // such as potatoes were already resolved by the table lookup and never reach here.
                if ('e' == beforeLast2) {
                    if ('i' == beforeLast3) {
                        // ies -> y
                        singular = name.substring(0, origLength - 3) + (lastIsLower ? "y" : "Y");
                    } else if ('x' == beforeLast3) {
                        // xes -> x
                        singular = name.substring(0, origLength - 2);
                    } else if ('h' == beforeLast3 && ('c' == beforeLast4 || 's' == beforeLast4)) {
                        // ches -> ch, shes -> sh
                        singular = name.substring(0, origLength - 2);
                    } else if ('s' == beforeLast3 && 's' == beforeLast4) {
                        // sses -> ss
                        singular = name.substring(0, origLength - 2);
                    } else if ('z' == beforeLast3 && 'z' == beforeLast4) {
                        // zzes -> z
                        singular = name.substring(0, origLength - 3);
                    } else if ('o' == beforeLast3) {
                        // oes -> oe
                        singular = name.substring(0, origLength - 1);
                    } else {
                        // Typical case: remove the "s":
                        singular = name.substring(0, origLength - 1);
                    }
                } else {
                    // Word ends with 's', but not 'es' before that
                    singular = name.substring(0, origLength - 1);
                }
            }
        }
        // singular still equals the input when no suffix rule matched.
        return singular;
    }

    /**
     * Pluralizes the supplied English text.
     *
     * @param name a not-null word
     * @return the plural form
     */
    public static String pluralize(String name) {
        // Known plurals, including the NOT_CHANGED words, come back as given, e.g. mice or
        // Species.
        if (PLURAL_TO_SINGULAR.containsKey(name.toLowerCase())) {
            return name;
        }
        String plural = name;
        int origLength = name.length();
        char lastChar = name.charAt(origLength - 1);
        boolean lastIsLower = Character.isLowerCase(lastChar);
        // Single-character names return unchanged; an empty name has already failed at the charAt
        // call above.
        if (1 >= origLength) {
            return name;
        }
        // Same recasing as in singularize: Child gives Children and CHILD gives CHILDREN.
        if (lastIsLower) {
            String match = SINGULAR_TO_PLURAL.get(name.toLowerCase());
            if (match != null) {
                return Character.isUpperCase(name.charAt(0)) ? Character.toUpperCase(match.charAt(0)) + match.substring(1) : match;
            }
        } else {
            String match = SINGULAR_TO_PLURAL.get(name.toLowerCase());
            if (match != null) {
                return match.toUpperCase();
            }
        }
        char beforeLast1 = Character.toLowerCase(lastChar);
        char beforeLast2 = Character.toLowerCase(name.charAt(origLength - 2));
        // The rules run in order. us becomes i (locus gives loci), and a final s or x takes es
        // (gas gives gases). sh or ch takes es (match gives matches), and y after any letter but e
        // becomes ies (pony gives ponies); everything else, key included, just takes s.
        if (beforeLast2 == 'u' && beforeLast1 == 's') {
            return name.substring(0, origLength - 2) + (lastIsLower ? "i" : "I");
        } else if (beforeLast1 == 's' || beforeLast1 == 'x') {
            return name + (lastIsLower ? "es" : "ES");
        } else if ((beforeLast2 == 's' || beforeLast2 == 'c') && beforeLast1 == 'h') {
            return name + (lastIsLower ? "es" : "ES");
        } else if (beforeLast1 == 'y' && beforeLast2 != 'e') {
            return name.substring(0, origLength - 1) + (lastIsLower ? "ies" : "IES");
        }
        // Appends one character, s or S by the last letter's case, e.g. TABLE gives TABLES.
        return plural + (lastIsLower ? 's' : 'S');
    }
}
