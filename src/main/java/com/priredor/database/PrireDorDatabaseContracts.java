/*
 * Holds the SQLite schema as string constants: each nested class pairs a table name and its column
 * names with a CREATE statement and a DROP statement, both built by concatenation. Column
 * definitions are formed as name plus a type suffix, joined by COMMA_SEP, with no separator after
 * the last column before " )". One extra statement adds the hiddenFromMap column to an existing
 * FavouriteTree table. No constraints beyond the INTEGER PRIMARY KEY ids are declared, so
 * uniqueness and links between tables rest only on stored values.
 */
package com.priredor.database;

@SuppressWarnings("ALL") public final class PrireDorDatabaseContracts {

    /**
     * Each type suffix starts with a space, so "common_name" + " TEXT" gives "common_name TEXT";
     * without that space, name and type would run together into one word.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String REAL_TYPE = " REAL";
    /**
     * SQLite has no separate boolean storage class, so flags are declared INT and hold integers
     * such as 0 and 1.
     */
    private static final String BOOL_TYPE = " INT";
    /**
     * No space follows the comma, which SQLite accepts, so the statement reads like "common_name
     * TEXT,common_name_sorting TEXT".
     */
    private static final String COMMA_SEP = ",";

    //Upgrade query for favourite tree table in database version 2
    public static final String upgradeDatabaseVersionTwo = "ALTER TABLE FavouriteTree ADD COLUMN hiddenFromMap BOOLEAN NOT NULL DEFAULT FALSE";

    /**
     * Every column is TEXT and no primary key is declared, so rows get SQLite's implicit rowid and
     * nothing stops two rows sharing an identifier.
     */
    public static class SpeciesContract {
        public static final String TABLE_NAME = "Species";
        public static final String COMMON_NAME = "common_name";
        public static final String COMMON_NAME_SORTING = "common_name_sorting";
        public static final String COMMON_NAME_SENTENCE = "common_name_sentence";
        public static final String SCIENTIFIC_NAME = "scientific_name";
        public static final String IDENTIFIER = "identifier";

        public static final String DETAILS_COMMON_NAME = "details_common_name";
        public static final String DETAILS_SCIENTIFIC_NAME = "details_scientific_name";
        public static final String DETAILS_FAMILY = "details_family";
        public static final String DETAILS_INTRO = "details_intro";
        public static final String DETAILS_UK_PROVENANCE = "details_uk_provenance";
        public static final String DETAILS_INTERESTING_FACT = "details_interesting_fact";
        public static final String DETAILS_OVERVIEW = "details_overview";
        public static final String DETAILS_LEAVES = "details_leaves";
        public static final String DETAILS_FLOWERS = "details_flowers";
        public static final String DETAILS_FRUITS = "details_fruits";
        public static final String DETAILS_LOOK_OUT_FOR = "details_look_out_for";
        public static final String DETAILS_COULD_BE_CONFUSED_WITH = "details_could_be_confused_with";
        public static final String DETAILS_IDENTIFIED_IN_WINTER_BY = "details_identified_in_winter_by";
        public static final String DETAILS_WHERE_TO_FIND = "details_where_to_find";
        public static final String DETAILS_VALUE_TO_WILDLIFE = "details_value_to_wildlife";
        public static final String DETAILS_MYTHOLOGY_AND_SYMBOLISM = "details_mythology_and_symbolism";
        public static final String DETAILS_HOW_WE_USE = "details_how_we_use";
        public static final String DETAILS_THREATS = "details_threats";


        /**
         * Expands to "CREATE TABLE Species (common_name TEXT,common_name_sorting TEXT,...,
         * details_threats TEXT )"; a new column must get a COMMA_SEP after the one before it, and
         * the last one must have none, or the SQL is invalid.
         */
        public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                COMMON_NAME + TEXT_TYPE + COMMA_SEP +
                COMMON_NAME_SORTING + TEXT_TYPE + COMMA_SEP +
                COMMON_NAME_SENTENCE + TEXT_TYPE + COMMA_SEP +
                SCIENTIFIC_NAME + TEXT_TYPE + COMMA_SEP +
                IDENTIFIER +  TEXT_TYPE + COMMA_SEP +

                DETAILS_COMMON_NAME + TEXT_TYPE + COMMA_SEP +
                DETAILS_SCIENTIFIC_NAME + TEXT_TYPE + COMMA_SEP +
                DETAILS_FAMILY + TEXT_TYPE + COMMA_SEP +
                DETAILS_INTRO + TEXT_TYPE + COMMA_SEP +
                DETAILS_UK_PROVENANCE + TEXT_TYPE + COMMA_SEP +
                DETAILS_INTERESTING_FACT + TEXT_TYPE + COMMA_SEP +
                DETAILS_OVERVIEW + TEXT_TYPE + COMMA_SEP +
                DETAILS_LEAVES + TEXT_TYPE + COMMA_SEP +
                DETAILS_FLOWERS + TEXT_TYPE + COMMA_SEP +
                DETAILS_FRUITS + TEXT_TYPE + COMMA_SEP +
                DETAILS_LOOK_OUT_FOR + TEXT_TYPE + COMMA_SEP +
                DETAILS_COULD_BE_CONFUSED_WITH + TEXT_TYPE + COMMA_SEP +
                DETAILS_IDENTIFIED_IN_WINTER_BY + TEXT_TYPE + COMMA_SEP +
                DETAILS_WHERE_TO_FIND + TEXT_TYPE + COMMA_SEP +
                DETAILS_VALUE_TO_WILDLIFE + TEXT_TYPE + COMMA_SEP +
                DETAILS_MYTHOLOGY_AND_SYMBOLISM +  TEXT_TYPE + COMMA_SEP +
                DETAILS_HOW_WE_USE + TEXT_TYPE + COMMA_SEP +
                DETAILS_THREATS + TEXT_TYPE +

            " )";

        /**
         * IF EXISTS makes the drop a no-op on a database without this table instead of an error;
         * every DROP statement in this class is built the same way.
         */
        public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Both id and species_id are plain TEXT here, so id is not a rowid alias and nothing enforces
     * that a species_id value exists in Species.
     */
    public static class SpeciesImageContract {
        public static final String TABLE_NAME = "SpeciesImage";
        public static final String CAPTION = "caption";
        public static final String IMAGE_TYPE = "image_type";
        public static final String FILENAME = "filename";
        public static final String SPECIES_ID = "species_id";
        public static final String ID = "id";

        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        CAPTION + TEXT_TYPE + COMMA_SEP +
                        IMAGE_TYPE + TEXT_TYPE  + COMMA_SEP +
                        FILENAME + TEXT_TYPE  + COMMA_SEP +
                        SPECIES_ID + TEXT_TYPE  + COMMA_SEP +
                        ID + TEXT_TYPE +

                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static class CharactersContract {
        public static final String TABLE_NAME = "Character";
        public static final String IDENTIFIER = "identifier";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String HEX_COLOUR = "hexColour";
        /**
         * Declared INT through BOOL_TYPE, so the flag is read back as an integer, for example 1
         * for a photo and 0 for an illustration.
         */
        public static final String HAS_PHOTO_INSTEAD_OF_ILLUSTRATION  = "hasPhotoInsteadOfIllustration";
        public static final String FEATURE_ID = "featureId";

        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        IDENTIFIER + TEXT_TYPE + COMMA_SEP +
                        NAME + TEXT_TYPE  + COMMA_SEP +
                        DESCRIPTION + TEXT_TYPE  + COMMA_SEP +
                        HEX_COLOUR + TEXT_TYPE  + COMMA_SEP +
                        HAS_PHOTO_INSTEAD_OF_ILLUSTRATION + BOOL_TYPE  + COMMA_SEP +
                        FEATURE_ID + TEXT_TYPE +

                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static class FeaturesContract {
        public static final String TABLE_NAME = "Feature";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        /**
         * Same INT flag pattern as the photo flag in CharactersContract.
         */
        public static final String IS_MULTISELECT  = "isMultiselect";
        public static final String ID = "id";
        public static final String CATEGORY_ID = "categoryId";

        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        NAME + TEXT_TYPE + COMMA_SEP +
                        DESCRIPTION + TEXT_TYPE  + COMMA_SEP +
                        IS_MULTISELECT + BOOL_TYPE  + COMMA_SEP +
                        ID + TEXT_TYPE  + COMMA_SEP +
                        CATEGORY_ID + TEXT_TYPE +

                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static class CategoriesContract {
        public static final String TABLE_NAME = "Category";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String ID = "id";

        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        NAME + TEXT_TYPE + COMMA_SEP +
                        DESCRIPTION + TEXT_TYPE  + COMMA_SEP +
                        ID + TEXT_TYPE +

                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Each row pairs one tree value with one character value; with no key or unique constraint,
     * the same pair can be inserted twice and is then returned twice.
     */
    public static class TreeCharacterMatrixContract {
        public static final String TABLE_NAME = "TreeCharacterMatrix";
        public static final String TREE = "tree";
        public static final String CHARACTER = "character";

        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        TREE + TEXT_TYPE + COMMA_SEP +
                        CHARACTER + TEXT_TYPE  +

                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static class AncientTreeInventoryContract {

        public static final String TABLE_NAME = "AncientTreeInventory";
        public static final String ID = "id";
        public static final String TREE_ID = "treeId";
        public static final String TREE_NUMBER = "treeNumber";
        /**
         * TEXT affinity means SQL comparisons and ORDER BY on these columns treat the values as
         * strings, so "10.5" sorts before "9.1"; numeric work needs a cast or parsing in code.
         */
        public static final String LAT = "lat";
        public static final String LON  = "lon";
        public static final String SPECIES = "species";
        public static final String VETERAN_STATUS = "veteranStatus";

        /**
         * IF NOT EXISTS makes re-running this a no-op on an existing table, unlike the plain
         * CREATE in the Species-style contracts, which fails if the table already exists.
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        TREE_ID + TEXT_TYPE + COMMA_SEP +
                        TREE_NUMBER + TEXT_TYPE + COMMA_SEP +
                        LAT + TEXT_TYPE  + COMMA_SEP +
                        LON + TEXT_TYPE  + COMMA_SEP +
                        SPECIES + TEXT_TYPE + COMMA_SEP +
                        VETERAN_STATUS + TEXT_TYPE +

                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static class OSGBReferenceContract {

        public static final String TABLE_NAME = "OSGBReference";
        public static final String ID = "id";
        public static final String OSGB_REFERENCE = "osgbReference";
        public static final String EASTINGS = "eastings";
        public static final String NORTHINGS  = "northings";
        public static final String SW_LAT = "swLat";
        public static final String SW_LNG = "swLng";
        public static final String NE_LAT = "neLat";
        public static final String NE_LNG = "neLng";

        /**
         * The four corner columns use REAL affinity, so comparisons on swLat, swLng, neLat and
         * neLng in SQL are numeric, while eastings and northings are stored as text.
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        OSGB_REFERENCE + TEXT_TYPE + COMMA_SEP +
                        EASTINGS + TEXT_TYPE + COMMA_SEP +
                        NORTHINGS + TEXT_TYPE  + COMMA_SEP +
                        SW_LAT + REAL_TYPE  + COMMA_SEP +
                        SW_LNG + REAL_TYPE + COMMA_SEP +
                        NE_LAT + REAL_TYPE  + COMMA_SEP +
                        NE_LNG + REAL_TYPE +

                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Holds rows of an integer id and an updateDate text value; the schema does not enforce any
     * date format.
     */
    public static class AncientTreeDateContract {

        public static final String TABLE_NAME = "AncientTreeDateContract";
        public static final String ID = "id";
        public static final String UPDATE_DATE = "updateDate";
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        UPDATE_DATE + TEXT_TYPE +

                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static class FavouriteTreeContract {

        public static final String TABLE_NAME = "FavouriteTree";
        public static final String ID = "id";
        public static final String DATE_IDENTIFIER = "dateIdentifier";
        public static final String LAT = "lat";
        public static final String LON  = "lon";
        public static final String LOCATION_NAME = "locationName";
        public static final String IDENTIFIER = "identifier";
        public static final String IMAGE_PATH = "imagePath";
        public static final String TREE_NOTES = "treeNotes";
        /**
         * In a table built from SQL_CREATE_ENTRIES this column has no NOT NULL or default, so an
         * insert that omits it stores NULL, whereas a table upgraded through
         * upgradeDatabaseVersionTwo fills it with FALSE.
         */
        public static final String HIDDEN_FROM_MAP = "hiddenFromMap";

        /**
         * A plain CREATE without IF NOT EXISTS, so running it on a database that already has
         * FavouriteTree fails; such a table already includes hiddenFromMap, so the version two
         * upgrade does not apply to it.
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        DATE_IDENTIFIER + TEXT_TYPE + COMMA_SEP +
                        LAT + TEXT_TYPE  + COMMA_SEP +
                        LON + TEXT_TYPE  + COMMA_SEP +
                        LOCATION_NAME + TEXT_TYPE + COMMA_SEP +
                        IDENTIFIER + TEXT_TYPE + COMMA_SEP +
                        IMAGE_PATH + TEXT_TYPE + COMMA_SEP +
                        TREE_NOTES + TEXT_TYPE + COMMA_SEP +
                        HIDDEN_FROM_MAP + BOOL_TYPE +

                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
