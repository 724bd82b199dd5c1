/*
 * Builds and serves the app's local SQLite store. When the database is first created it makes the
 * tables and fills them from bundled JSON and CSV assets and a legacy favourites file; on upgrade
 * it adds newer tables and uploads stored favourite trees to Firestore. getInstance hands out one
 * shared helper. Query methods open the database themselves through getReadableDatabase or
 * getWritableDatabase, while the loading and migration paths use the SQLiteDatabase handle that
 * onCreate or onUpgrade received. Paired getContentValues and get...FromCursor methods map model
 * objects to rows and back, and nested queries attach images to species and characters to
 * features. The identification helpers join the tree-character matrix with the user's selected
 * characters to narrow the candidate species and to score which feature to ask about next, and
 * OSGB grid squares are found by point or by map bounds.
 */
package com.priredor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.gson.Gson;
import com.priredor.adapter.TreeCard;
import com.priredor.gson.Ancient_Tree;
import com.priredor.gson.British_tree_data;
import com.priredor.gson.CaptionedImage;
import com.priredor.gson.Category;
import com.priredor.gson.Characters;
import com.priredor.gson.FavouriteTree;
import com.priredor.gson.Feature;
import com.priredor.gson.OSGB_Reference;
import com.priredor.gson.Species;
import com.priredor.gson.SpeciesDetail;
import com.priredor.gson.Tree_character_matrix;
import com.priredor.utils.FirebaseUtil;
import com.priredor.utils.PermissionsUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a SQLiteOpenHelper subclass, onCreate runs once when PrireDor.db doesn't exist yet and
 * onUpgrade runs when the stored version is lower than VERSION_NUMBER. Both run inside whichever
 * getReadableDatabase or getWritableDatabase call first opens the file, so that first call carries
 * all the asset loading.
 */
public class PrireDorDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    // Database name constants
    public static final String DATABASE_NAME = "PrireDor.db";
    /**
     * Raising this makes the next open call onUpgrade with the stored number as oldVersion. The
     * upgrade body runs the same steps for any older version, so it has no per-version branches to
     * extend.
     */
    private static final int VERSION_NUMBER = 3;

    /**
     * The single shared helper, created lazily by getInstance and then kept in this static field.
     */
    private static PrireDorDatabaseHelper mInstance;

    /**
     * The context from the first getInstance call. It is used to open assets, to find the files
     * directory holding the legacy favourites file and to check the network before migration.
     */
    private Context context;
    /**
     * Favourites read during migration. The sign-in listener reads this same list later, uploads
     * each entry and then clears it.
     */
    private ArrayList<FavouriteTree> favouriteTreesArrayList;

    /**
     * Synchronized so that two threads calling at the same moment can't each build a helper. Once
     * the instance exists, the context passed by later callers is ignored.
     */
    public static synchronized PrireDorDatabaseHelper getInstance(Context context){
        if(mInstance == null){
            mInstance = new PrireDorDatabaseHelper(context);
        }
        return mInstance;
    }

    /**
     * Private so that every caller shares the instance from getInstance. The null cursor factory
     * makes SQLite use its default cursors.
     */
    private PrireDorDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION_NUMBER);
        this.context = context;
    }

    /**
     * Called from inside the first open call when no database file exists. All nine tables are
     * created before loadData runs, because loadData looks up OSGB squares for the legacy
     * favourites and so needs OSGBReference both created and filled before FavouriteTree rows go
     * in.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate Called");
        // Create SpeciesImage table
        db.execSQL(PrireDorDatabaseContracts.SpeciesImageContract.SQL_CREATE_ENTRIES);
        // Create Species table
        db.execSQL(PrireDorDatabaseContracts.SpeciesContract.SQL_CREATE_ENTRIES);
        // Create Category table
        db.execSQL(PrireDorDatabaseContracts.CategoriesContract.SQL_CREATE_ENTRIES);
        // Create Features table
        db.execSQL(PrireDorDatabaseContracts.FeaturesContract.SQL_CREATE_ENTRIES);
        // Create characters table
        db.execSQL(PrireDorDatabaseContracts.CharactersContract.SQL_CREATE_ENTRIES);
        // Create tree character matrix table
        db.execSQL(PrireDorDatabaseContracts.TreeCharacterMatrixContract.SQL_CREATE_ENTRIES);
        // Create Favourite tree table
        db.execSQL(PrireDorDatabaseContracts.FavouriteTreeContract.SQL_CREATE_ENTRIES);
        // Create Ancient tree table
        db.execSQL(PrireDorDatabaseContracts.AncientTreeInventoryContract.SQL_CREATE_ENTRIES);
        // Create OSGB Reference Table
        db.execSQL(PrireDorDatabaseContracts.OSGBReferenceContract.SQL_CREATE_ENTRIES);
        // Load data into tables
        loadData(db);
    }

    /**
     * The same steps run whatever oldVersion is: add hiddenFromMap when it is missing, create the
     * ancient tree and OSGB tables, fill OSGBReference from the CSV asset, and push stored
     * favourites to Firestore, but only when a network is available. With no network the
     * favourites stay in the local table, and this method doesn't try again later.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "oldVersion: " + oldVersion);
        Log.i(TAG, "newVersion: " + newVersion);
        if(oldVersion < newVersion) {
            // The column check guards the version-two statement, so it only runs while
            // FavouriteTree lacks hiddenFromMap and isn't applied to a table that already has it.
            if(!isColumnExists("FavouriteTree", "hiddenFromMap", db)) {
                db.execSQL(PrireDorDatabaseContracts.upgradeDatabaseVersionTwo);
            }
            // Create Ancient tree table
            db.execSQL(PrireDorDatabaseContracts.AncientTreeInventoryContract.SQL_CREATE_ENTRIES);
            // Create OSGB Reference Table
            db.execSQL(PrireDorDatabaseContracts.OSGBReferenceContract.SQL_CREATE_ENTRIES);
            // OSGB rows are loaded before the favourites are moved, so their squares can be looked
            // up.
            loadOsgbReferenceData(db);
            // Migration reads the favourites through the db handle passed in, because calling the
            // helper's own getReadableDatabase while onUpgrade is still running would reopen a
            // database that is already being opened.
            if(PermissionsUtility.isNetworkAvailable(context)){
                migrateDatabaseFavouriteTreesToFirebase(db);
            }

        }
    }

    /**
     * Runs on every open, after any create or upgrade has finished; beyond the base behaviour it
     * only logs.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.i(TAG, "Database Opened");
    }

    /**
     * Counts OSGBReference rows with a COUNT query through the handle passed in; it returns 0 when
     * the grid has not been loaded.
     */
    public long checkNumberOfOSGBReferencesInDB(SQLiteDatabase db){
        return DatabaseUtils.queryNumEntries(db, "OSGBReference");
    }

    /**
     * Reads every FavouriteTree row with the given handle. If Firebase is already initialised and
     * a private collection exists, each tree is uploaded at once. Otherwise a listener waits and
     * uploads on sign-in. An empty table does nothing and registers no listener.
     */
    public void migrateDatabaseFavouriteTreesToFirebase(SQLiteDatabase db){
        favouriteTreesArrayList = getFavouriteTrees(db);
        Log.i(TAG, "Amount of old favourite trees: " + favouriteTreesArrayList.size());
        if(favouriteTreesArrayList.size() > 0) {
            Log.i(TAG, "Constructing FirebaseUtil");
            Log.i(TAG, "Setting FirebaseInitialisedListener");
            // Both conditions matter because saveOldFavouriteTreeToNewTreeInFirestore writes to
            // the private collection straight away and doesn't check it for null.
            if (FirebaseUtil.getInstance().mInitialised && FirebaseUtil.getPrivateDatabase() != null) {
                // The uploads start one after another without waiting; each Firestore write
                // finishes later and deletes its own local row then.
                for(FavouriteTree favouriteTree:favouriteTreesArrayList){
                    Log.i(TAG, "favourite tree from database: " + favouriteTree.getSpeciesIdentifier());
                    saveOldFavouriteTreeToNewTreeInFirestore(favouriteTree, db);
                }
            }
            else{
                // Firebase is not ready yet, so the upload waits for onSignedIn rather than
                // onInitialised. The listener is added beside the others on FirebaseUtil.
                FirebaseUtil.getInstance().setFirestoreInitialisedListener(new FirebaseUtil.FirestoreInitialisedListener() {
                    @Override
                    public void onInitialised(boolean isInitialised) {
                        // Initialisation on its own only logs; the upload itself is left to
                        // onSignedIn.
                        if(isInitialised){
                            Log.i(TAG, "Database Firebase Listener Initialised");
                        }
                    }

                    @Override
                    public void onSignedIn() {
                        for(FavouriteTree favouriteTree:favouriteTreesArrayList){
                            Log.i(TAG, "favourite tree from database: " + favouriteTree.getSpeciesIdentifier());
                            // Gets a handle through getReadableDatabase rather than reusing the db
                            // given to the migration method.
                            saveOldFavouriteTreeToNewTreeInFirestore(favouriteTree, getReadableDatabase());
                        }
                        // onSignedIn comes again and again: each tree is moved only once.
                        favouriteTreesArrayList.clear();
                    }
                });
            }
        }
    }

    /**
     * Turns one local favourite into a Firestore document. added is taken from the time in
     * dateIdentifier and osgb_10k from the grid table; the tree is then added to the private
     * collection, and after a successful write it is made public unless hidden and its local row
     * is deleted. The write completes asynchronously, so this method returns before any deletion.
     */
    public void saveOldFavouriteTreeToNewTreeInFirestore(final FavouriteTree favouriteTree, SQLiteDatabase db){
        CollectionReference privateDatabase = FirebaseUtil.getPrivateDatabase();
        Log.i(TAG, "Private Database: " + privateDatabase);
        Log.i(TAG, "favouriteTree lat: " + favouriteTree.getLat());
        Log.i(TAG, "favouriteTree lon: " + favouriteTree.getLng());
        Log.i(TAG, "favouriteTree speciesIdentifier: " + favouriteTree.getSpeciesIdentifier());
        Log.i(TAG, "favouriteTree imagePath: " + favouriteTree.getImagePath());
        Log.i(TAG, "favouriteTree treeNotes: " + favouriteTree.getTreeNotes());
        Log.i(TAG, "favouriteTree dateIdentifier: " + favouriteTree.getDateIdentifier());
        Log.i(TAG, "favouriteTree hiddenFromMap: " + favouriteTree.getHiddenFromMap());
        // Drops the first five characters of dateIdentifier; the remainder must match the
        // yyyy-MM-dd HH:mm:ss pattern below, which SimpleDateFormat reads in the device's default
        // time zone.
        String oldTreeTime = favouriteTree.getDateIdentifier().substring(5);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // getTime gives milliseconds since the epoch, and that value becomes added.
            Date oldTreeTimeDate = dateFormat.parse(oldTreeTime);
            favouriteTree.setAdded(oldTreeTimeDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A point outside every grid square has none.
        OSGB_Reference osgb_reference = getOsgbReferenceFromLatLng(favouriteTree.getLat(),favouriteTree.getLng(), db);
        // When no square contains the point, osgb_10k is set to null here, whereas
        // parseFavouriteTreeFromJson uses an empty string in the same case.
        favouriteTree.setOsgb_10k(osgb_reference != null ? osgb_reference.getOsgb_reference() : null);
        // add lets Firestore choose the document id. On completion that id is passed to
        // savePublicTree together with the same tree.
        privateDatabase.add(favouriteTree).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(Task<DocumentReference> task) {
                // Only a successful write deletes the local row. If the write fails, the favourite
                // stays in FavouriteTree and this method doesn't retry it.
                if(task.isSuccessful()) {
                    String treeID = task.getResult().getId();
                    Log.i(TAG, "TreeID: " + treeID);
                    // Trees marked hiddenFromMap get no public copy; they exist only in the
                    // private collection.
                    if(!favouriteTree.getHiddenFromMap()) {
                        FirebaseUtil.savePublicTree(treeID, favouriteTree);
                    }
                    // Deletes by the databaseId read from the cursor, using the helper's own
                    // writable handle rather than the db passed to this method.
                    deleteFavouriteTree(favouriteTree);
                }
            }
        });
    }

    /**
     * Runs loadOsgbReferenceData on a new thread so the CSV parsing and inserts don't block the
     * caller. The method returns at once and gives no signal when loading has finished.
     */
    public void loadOsgbReferenceDataAsync(final SQLiteDatabase db){
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadOsgbReferenceData(db);
            }
        }).start();
    }

    /**
     * Reads os_grid.csv and keys the rows by grid reference, so each reference is stored once and
     * a later line with the same reference replaces an earlier one. Rows with a null reference are
     * dropped, and the rest are inserted in one transaction. A missing asset gives no rows and
     * inserts nothing.
     */
    public void loadOsgbReferenceData(SQLiteDatabase db){
        HashMap<String, OSGB_Reference> osgb_references = new HashMap<>();
        ArrayList<OSGB_Reference> allReferences = readCSVFile("os_grid.csv");
        for(int i = 0;i < allReferences.size();i++){
            OSGB_Reference osgb_reference = allReferences.get(i);
            if(osgb_reference.getOsgb_reference() != null) {
                osgb_references.put(osgb_reference.getOsgb_reference(), osgb_reference);
            }
        }
        Log.i(TAG, "Amount of osgbreferences to store: " + osgb_references.size());
        // An empty map skips the transaction completely.
        if(osgb_references.size() > 0){
            parseOsgbReferenceIntoDB(osgb_references, db);
        }
    }

    /**
     * All inserts share one transaction. setTransactionSuccessful is reached only if the loop
     * finishes, and endTransaction in finally then commits, or rolls everything back after an
     * exception. SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
     * so one rejected row doesn't undo the others.
     */
    private void parseOsgbReferenceIntoDB(HashMap<String, OSGB_Reference> osgb_references, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (OSGB_Reference osgb_reference : osgb_references.values()) {
                // Rows are inserted in HashMap value order; the lookups here don't depend on that
                // order.
                db.insert("OSGBReference", null, getContentValues(osgb_reference));
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    // Wipes all data in the database
    public void wipeData(SQLiteDatabase db){
        // Wipe the Species Image data
        db.execSQL(PrireDorDatabaseContracts.SpeciesImageContract.SQL_DELETE_ENTRIES);
        // Wipe the Species data
        db.execSQL(PrireDorDatabaseContracts.SpeciesContract.SQL_DELETE_ENTRIES);
        // Wipe the Category data
        db.execSQL(PrireDorDatabaseContracts.CategoriesContract.SQL_DELETE_ENTRIES);
        // Wipe the Feature data
        db.execSQL(PrireDorDatabaseContracts.FeaturesContract.SQL_DELETE_ENTRIES);
        // Wipe the Character data
        db.execSQL(PrireDorDatabaseContracts.CharactersContract.SQL_DELETE_ENTRIES);
        // Wipe the TreeCharacterMatrix data
        db.execSQL(PrireDorDatabaseContracts.TreeCharacterMatrixContract.SQL_DELETE_ENTRIES);
        // Wipe the Ancient Tree Inventory data
        db.execSQL(PrireDorDatabaseContracts.AncientTreeInventoryContract.SQL_DELETE_ENTRIES);
        // Wipe the OSGB Reference Table
        db.execSQL(PrireDorDatabaseContracts.OSGBReferenceContract.SQL_DELETE_ENTRIES);
    }

    // Load data into the database
    public void loadData(SQLiteDatabase db){
        // Load Species data into the database
        String speciesJsonString = readAssetFile("british_trees_data.json");
        // One Gson instance parses both JSON assets.
        Gson gson = new Gson();
        British_tree_data result = gson.fromJson(speciesJsonString, British_tree_data.class);
        HashMap<String, Species> speciesMap = result.getSpecies();
        // Species are inserted, each followed by its images, in HashMap iteration order, which has
        // no fixed order. Readers look species up by identifier or sort them themselves.
        ArrayList<Species> species = new ArrayList<>(speciesMap.values());
        for (Species specie:species) {
            parseSpeciesIntoDB(db, specie);
        }
        // Load Categories & Features into the database
        HashMap<String, Category> categoriesMap = result.getCategories();
        for(String key: categoriesMap.keySet()){
            Category category = categoriesMap.get(key);
            // The map key becomes the category id. parseFeaturesIntoDB then copies it onto each
            // feature as categoryId, which ties the Feature rows to this Category row.
            category.setId(key);
            parseCategoriesIntoDB(db, category);
        }
        // Load Tree/Character data into the database
        String treeCharacterMatrixJsonString = readAssetFile("tree_character_matrix.json");
        Tree_character_matrix tree_character_matrix = gson.fromJson(treeCharacterMatrixJsonString, Tree_character_matrix.class);
        HashMap<String, List<String>> treesMap =  tree_character_matrix.getCharacters();
        // The matrix maps each character identifier to the trees that have it, and
        // parseTreeCharacterMatrixIntoDB stores it as one row per character-tree pair.
        parseTreeCharacterMatrixIntoDB(db, treesMap);
        // Load OSGB Reference data into the database, before the favourites look their squares up
        loadOsgbReferenceData(db);
        // Load Old Favourites data into the database
        String oldFavouritesJsonString = readOldFavouritesData();
        try {
            // An empty string makes JSONObject throw JSONException. So with no legacy file, no
            // favourites are loaded.
            JSONObject jObject  = new JSONObject(oldFavouritesJsonString);
            // Each top-level key is a favourite's dateIdentifier, and its value holds the fields
            // read by parseFavouriteTreeFromJson.
            Iterator<?> keys = jObject.keys();
            while( keys.hasNext() ){
                String key = (String)keys.next();
                JSONObject value = jObject.getJSONObject(key);
                // The JSONException catch sits outside the loop, so a bad entry ends the loop.
                // Entries read before it stay inserted and the entries after it are not loaded.
                FavouriteTree favouriteTree = parseFavouriteTreeFromJson(db, key, value);
                parseFavouriteTreeIntoDB(db, favouriteTree);
            }

        }catch (JSONException exception){
            exception.printStackTrace();
        }
    }

    /**
     * Missing JSON fields default to "" or 0 (a missing coordinate to null), and a missing or false
     * hiddenFromMap becomes false.
     */
    private FavouriteTree parseFavouriteTreeFromJson(SQLiteDatabase db, String key, JSONObject jsonObject) throws JSONException {
        // An added value of 0 is treated as missing and replaced by the current time further down.
        long added = jsonObject.has("added") ? jsonObject.getLong("added") : 0;
        String bmpPath = jsonObject.has("bmpPath") ? jsonObject.getString("bmpPath") : "";
        String identifier = jsonObject.has("identifier") ? jsonObject.getString("identifier") : "";
        String lat = jsonObject.has("lat") ? jsonObject.getString("lat") : "";
        String lon = jsonObject.has("lon") ? jsonObject.getString("lon") : "";
        String locationname = jsonObject.has("locationname") ? jsonObject.getString("locationname") : "";
        String treeNotes = jsonObject.has("treeNotes") ? jsonObject.getString("treeNotes") : "";
        // has is checked first, so a missing key gives false instead of making getBoolean throw.
        Boolean hiddenFromMap = jsonObject.has("hiddenFromMap") && jsonObject.getBoolean("hiddenFromMap");
        String osgb_10k = jsonObject.has("osgb_10k") ? jsonObject.getString("osgb_10k") : "";
        if(added == 0) {
            added = (new Date()).getTime();
        }
        // The grid lookup runs only when the entry has no osgb_10k and both coordinates are
        // present. Example: lat "10.5" and lon "-2.25" with no osgb_10k query the square
        // containing that point; if none contains it, osgb_10k stays "".
        if(osgb_10k.equals("") && !lat.equals("") && !lon.equals("")){
            OSGB_Reference osgb_reference = getOsgbReferenceFromLatLng(Double.parseDouble(lat), Double.parseDouble(lon), db);
            osgb_10k = osgb_reference != null ? osgb_reference.getOsgb_reference() : "";
        }
        // An empty coordinate string becomes a null Double, so a favourite saved without a
        // location keeps null lat and lng instead of 0.
        FavouriteTree favouriteTree = new FavouriteTree(added, lat.equals("") ? null : Double.parseDouble(lat), lon.equals("") ? null : Double.parseDouble(lon), bmpPath, treeNotes, identifier, locationname, hiddenFromMap, osgb_10k);
        // dateIdentifier comes from the JSON key, not from any field inside the entry.
        favouriteTree.setDateIdentifier(key);
        return favouriteTree;
    }

    /**
     * Returns the whole legacy file PrireDor/gsondata.txt under the app's files directory as text,
     * or "" when the file doesn't exist. An error part-way through stops the read and returns
     * whatever was appended before it.
     */
    private String readOldFavouritesData(){
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        File file = new File(context.getFilesDir() + "/"+ "PrireDor" + "/" + "gsondata.txt");
        if(file.exists()){
            try
            {
                br = new BufferedReader(new FileReader(file.getAbsolutePath()));
                // Reads up to 4096 chars per call and appends only bytesRead of them, so the last,
                // shorter chunk doesn't pick up stale characters from the earlier fill.
                char[] buffer = new char[4096];
                int bytesRead;

                while ((bytesRead = br.read(buffer)) != -1) {
                    text.append(String.valueOf(buffer, 0, bytesRead));
                }
                br.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }finally{
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception ex) {
                }
            }
        }
        return text.toString();
    }

    // Reads the OSGB Reference data from the csv OS Grid file
    private ArrayList<OSGB_Reference> readCSVFile(String filename){
        // Each data line must hold seven comma-separated fields in this order: reference,
        // eastings, northings, swLat, swLng, neLat, neLng. split does no quoting, so no field may
        // contain a comma.
        BufferedReader reader = null;
        ArrayList<OSGB_Reference> allReferences = new ArrayList<>();
        try {
            // Open asset file
            reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(filename)));
            // Records which line the file is currently on
            int lineTracker = 0;
            // Read lines until end of file, skipping the header line
            String line;
            while ((line = reader.readLine()) != null) {
                if(lineTracker>0){
                    // Only IOException is caught below. A line with fewer than seven fields, or a
                    // coordinate that isn't a number, throws out of this method instead of being
                    // skipped.
                    String[] allData = line.split(",");
                    OSGB_Reference osgb_reference = new OSGB_Reference();
                    osgb_reference.setOsgb_reference(allData[0]);
                    osgb_reference.setEastings(allData[1]);
                    osgb_reference.setNorthings(allData[2]);
                    osgb_reference.setSwLat(Double.parseDouble(allData[3]));
                    osgb_reference.setSwLng(Double.parseDouble(allData[4]));
                    osgb_reference.setNeLat(Double.parseDouble(allData[5]));
                    osgb_reference.setNeLng(Double.parseDouble(allData[6]));
                    allReferences.add(osgb_reference);
                }
                lineTracker++;
            }
        } catch (IOException e) {
            // An IOException part-way through the file returns the rows parsed so far.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        return allReferences;
    }

    // Reads an asset file into a string
    private String readAssetFile(String file){
        // Lines are appended without their line breaks. For the JSON assets read here that changes
        // nothing, since line breaks are only whitespace between tokens.
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Open input stream
            inputStream = context.getResources().getAssets().open(file);
            // Open input stream reader
            inputStreamReader = new InputStreamReader(inputStream);
            // Open buffered reader
            bufferedReader = new BufferedReader(inputStreamReader);
            // Read lines until end of file
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            try {
                // Close the streams when done
                inputStream.close();
                inputStreamReader.close();
                bufferedReader.close();
            } catch (IOException e) {
            }
        }

        return stringBuilder.toString();
    }
    /**
     * Used inside onCreate with the handle given there; insertFavouriteTree does the same job
     * through getWritableDatabase. The returned row id, or -1 if the insert failed, is stored on
     * the object as its databaseId.
     */
    private void parseFavouriteTreeIntoDB(SQLiteDatabase db, FavouriteTree favouriteTree){
        long id = db.insert("FavouriteTree", null, getContentValues(favouriteTree));
        favouriteTree.setDatabseId(id);
    }

    /**
     * Each image's map key becomes its id, and species_id points at the owning species.
     * getSpeciesImagesForSpecies filters on species_id later to gather the images again.
     */
    private void parseSpeciesImagesIntoDB(SQLiteDatabase db, Species specie) {
        HashMap<String, CaptionedImage> speciesImages = specie.getSpeciesImages();
        for(String key:speciesImages.keySet()){
            CaptionedImage captionedImage = speciesImages.get(key);
            captionedImage.setId(key);
            captionedImage.setSpeciesId(specie.getIdentifier());
            db.insert("SpeciesImage", null, getContentValues(captionedImage));
        }
    }

    /**
     * The species row is written first and its images after it, both through the handle that
     * loadData is using.
     */
    private void parseSpeciesIntoDB(SQLiteDatabase db, Species specie) {
        db.insert("Species", null, getContentValues(specie));
        parseSpeciesImagesIntoDB(db, specie);
    }

    private void parseCategoriesIntoDB(SQLiteDatabase db, Category category){
        db.insert("Category", null, getContentValues(category));
        parseFeaturesIntoDB(db, category);
    }
    /**
     * features is a LinkedHashMap, so the features are inserted in the map's insertion order, each
     * followed straight away by its characters.
     */
    private void parseFeaturesIntoDB(SQLiteDatabase db, Category category){
        LinkedHashMap<String, Feature> features = category.getFeatures();
        for(String key: features.keySet()){
            Feature feature = features.get(key);
            feature.setId(key);
            feature.setCategoryId(category.getId());
            db.insert("Feature", null, getContentValues(feature));
            parseCharactersIntoDB(db, feature);
        }
    }

    /**
     * Only featureId is assigned here, which links each character to the feature row above; the
     * rest of the character's fields are stored as parsed.
     */
    private void parseCharactersIntoDB(SQLiteDatabase db, Feature feature){
        ArrayList<Characters> characters = feature.getCharacters();
        for(Characters character: characters){
            character.setFeatureId(feature.getId());
            db.insert("Character", null, getContentValues(character));
        }
    }

    /**
     * Writes one row per character-tree pair. Example: "c1" -> ["T1", "T2"] inserts (tree T1,
     * character c1) and (tree T2, character c1). getTreeCharacterMatrix later rebuilds the same
     * map from these rows.
     */
    private void parseTreeCharacterMatrixIntoDB(SQLiteDatabase db, HashMap<String, List<String>> treesMap){
        for(String character:treesMap.keySet()){
            List<String> trees = treesMap.get(character);
            for (String tree:trees){
                ContentValues tree_character_values = new ContentValues();
                tree_character_values.put("tree", tree);
                tree_character_values.put("character", character);
                db.insert("TreeCharacterMatrix", null, tree_character_values);
            }
        }
    }

    // Getters
    // Finds possible Species based on specified Characteristics
    public ArrayList<String> getPossibleSpeciesIds(ArrayList<Characters> charactersSelected){
        // Species are selected if they have features that match any of the characters specified (from each multiselect feature)
        Log.i(TAG, "Characters size: " + charactersSelected.size());
        // Characters are grouped by featureId, and a tree must match at least one character in
        // every group. Example: red and yellow under a colour feature plus round under a shape
        // feature gives the trees that are red or yellow, kept only if they are also round. An
        // empty selection returns every species identifier.
        if(charactersSelected.size() > 0) {
            HashMap<String, ArrayList<Characters>> map = groupCharactersByFeature(charactersSelected);
            ArrayList<String> possibleTrees = null;
            // Set all possible which matches at least one character from each category
            for (String feature : map.keySet()) {
                ArrayList<Characters> characters = map.get(feature);
                // Get trees with characters
                ArrayList<String> trees = getSpeciesIdsThatMatchAny(characters);
                if(possibleTrees == null){
                    // The first group's list is used as it is, and each later group narrows it in
                    // place with retainAll; the ids are Strings, so they compare by value.
                    possibleTrees = trees;
                }
                else{
                    possibleTrees.retainAll(trees);
                }
            }
            // If the groups share no tree, the result is an empty list, not all species.
            return possibleTrees;
        }
        else{
            return getSpeciesIds();
        }
    }

    // Finds possible Species based on specified Characteristics
    public ArrayList<Species> getSpeciesThatMatchAny(ArrayList<Characters> charactersSelected){
        // Species are selected if they have the characters specified
        if(charactersSelected.size() > 0) {
            SQLiteDatabase db = this.getReadableDatabase();
            // Builds one placeholder per character. Three characters give "(?, ?, ?)" bound to
            // their identifiers, so identifier text never enters the SQL string.
            String[] selectedCharactersIdentifiers = new String[charactersSelected.size()];
            selectedCharactersIdentifiers[0] = charactersSelected.get(0).getIdentifier() + "";
            String selection = "(?";
            for(int i = 1;i < charactersSelected.size();i++){
                selection+= ", ?";
                selectedCharactersIdentifiers[i] = charactersSelected.get(i).getIdentifier() + "";
            }
            selection+=")";

            // GROUP BY tree returns each matching tree once, however many of the selected
            // characters it has. Each tree is then loaded in full, images included, by
            // getSpeciesFromIdentifier; a matrix tree with no Species row adds null to the list.
            String query = "SELECT tree FROM TreeCharacterMatrix WHERE character IN " + selection + " GROUP BY tree HAVING COUNT(DISTINCT character) > 0;";
            Cursor treeCharacterMatrixCursor = db.rawQuery(query, selectedCharactersIdentifiers);
            ArrayList<Species> trees = new ArrayList<>();
            while (treeCharacterMatrixCursor.moveToNext()){
                trees.add(getSpeciesFromIdentifier(treeCharacterMatrixCursor.getString(0)));
            }
            treeCharacterMatrixCursor.close();
            return trees;
        }
        else{
            // An empty selection returns every species, each with its images.
            return getSpecies();
        }
    }

    // Finds possible Species based on specified Characteristics
    public ArrayList<Species> getSpeciesThatMatchAny(LinkedHashMap<String, Feature> selectedFeatures){
        // Species are selected if they have features that match any of the characters specified (from each multiselect feature)
        if(selectedFeatures.size() > 0) {
            // Combines features by union. For each later feature, the species it matches are
            // removed by Species equality and then appended, so the result gathers the species
            // that match any selected character of any feature. A feature with no characters
            // matches every species, because the list overload returns getSpecies for an empty
            // list. Each later feature runs its query twice.
            ArrayList<Species> possibleTrees = new ArrayList<>();
            ArrayList<Feature> featuresList = new ArrayList<>(), single_selected_features = new ArrayList<>();
            for (String key : selectedFeatures.keySet()) {
                featuresList.add(selectedFeatures.get(key));
            }
            for (Feature selectedFeature: featuresList){
                ArrayList<Characters> selectedCharacters = selectedFeature.getCharacters();
                if(possibleTrees.isEmpty()){
                    possibleTrees.addAll(getSpeciesThatMatchAny(selectedCharacters));
                }
                else{
                    possibleTrees.removeAll(getSpeciesThatMatchAny(selectedCharacters));
                    possibleTrees.addAll(getSpeciesThatMatchAny(selectedCharacters));
                }

            }
            return possibleTrees;
        }
        else{
            return getSpecies();
        }
    }

    // Finds possible Species based on specified Characteristics
    public ArrayList<String> getSpeciesIdsThatMatchAny(ArrayList<Characters> charactersSelected){
        // Species are selected if they have the characters specified
        if(charactersSelected.size() > 0) {
            SQLiteDatabase db = this.getReadableDatabase();
            String[] selectedCharactersIdentifiers = new String[charactersSelected.size()];
            selectedCharactersIdentifiers[0] = charactersSelected.get(0).getIdentifier() + "";
            String selection = "(?";
            for(int i = 1;i < charactersSelected.size();i++){
                selection+= ", ?";
                selectedCharactersIdentifiers[i] = charactersSelected.get(i).getIdentifier() + "";
            }
            selection+=")";

            String query = "SELECT tree FROM TreeCharacterMatrix WHERE character IN " + selection + " GROUP BY tree HAVING COUNT(DISTINCT character) > 0;";
            Cursor treeCharacterMatrixCursor = db.rawQuery(query, selectedCharactersIdentifiers);
            // The same query as the Species overload, but only the tree identifiers are kept and
            // no Species rows are loaded.
            ArrayList<String> trees = new ArrayList<>();
            while (treeCharacterMatrixCursor.moveToNext()){
                trees.add(treeCharacterMatrixCursor.getString(0));
            }
            treeCharacterMatrixCursor.close();
            return trees;
        }
        else{
            return getSpeciesIds();
        }
    }

    /**
     * The Species version of getPossibleSpeciesIds: characters are ORed within a feature and the
     * features are ANDed. retainAll compares Species objects with their equals method, so the
     * narrowing depends on how Species defines equality.
     */
    public ArrayList<Species> getPossibleSpecies(ArrayList<Characters> charactersSelected){
        if (charactersSelected.size() > 0){
            HashMap<String, ArrayList<Characters>> map = groupCharactersByFeature(charactersSelected);
            ArrayList<Species> possibleSpecies = null;
            // Set all possible which matches at least one character from each category
            for (String feature : map.keySet()) {
                ArrayList<Characters> characters = map.get(feature);
                // Get trees with characters
                ArrayList<Species> species = getSpeciesThatMatchAny(characters);
                if(possibleSpecies == null){
                    possibleSpecies = species;
                }
                else{
                    possibleSpecies.retainAll(species);
                }
            }
            return possibleSpecies;
        }
        else{
            return getSpecies();
        }
    }

    /**
     * Rebuilds the matrix from every row as a map from character identifier to tree identifiers.
     * Each call builds a new map and new lists, so a caller such as rateFeatures can trim the
     * lists without affecting later calls.
     */
    public HashMap<String, List<String>> getTreeCharacterMatrix(){
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, List<String>> trees = new HashMap<>();
        // Fetch characters in the database
        Cursor treeCharacterMatrixCursor = db.query("TreeCharacterMatrix", null, null, null,  null,null, null);
        while(treeCharacterMatrixCursor.moveToNext()){
            String columnTree = treeCharacterMatrixCursor.getString(treeCharacterMatrixCursor.getColumnIndex("tree"));
            String columnCharacter = treeCharacterMatrixCursor.getString(treeCharacterMatrixCursor.getColumnIndex("character"));
            if(trees.containsKey(columnCharacter)) {
                // Item already exists in HashMap so add new item to list
                ArrayList<String> currentTreesWithCharTree = (ArrayList<String>) trees.get(columnCharacter);
                currentTreesWithCharTree.add(columnTree);
                trees.put(columnCharacter, currentTreesWithCharTree);
            }
            else{
                // Item doesn't exist in HashMap so create new array list
                ArrayList<String> treesWithCharTree = new ArrayList<>();
                treesWithCharTree.add(columnTree);
                trees.put(columnCharacter, treesWithCharTree);
            }
        }
        treeCharacterMatrixCursor.close();
        return trees;
    }

    /**
     * Queries SpeciesImage by species_id and keys the results by image id; a species with no
     * images gets an empty map.
     */
    public HashMap<String, CaptionedImage> getSpeciesImagesForSpecies(Species species){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "species_id = ?";
        String[] selectionArgs = {species.getIdentifier()};
        Cursor speciesImagesCursor = db.query("SpeciesImage", null, selection, selectionArgs, null, null, null);
        HashMap<String, CaptionedImage> speciesImages = new HashMap<>();
        while(speciesImagesCursor.moveToNext()) {
            CaptionedImage captionedImage = getSpeciesImageFromCursor(speciesImagesCursor);
            speciesImages.put(captionedImage.getId(), captionedImage);
        }
        speciesImagesCursor.close();
        return speciesImages;
    }

    /**
     * Writes the five image fields. These column names must match both the SpeciesImage table and
     * the names read back in getSpeciesImageFromCursor.
     */
    private ContentValues getContentValues(CaptionedImage captionedImage){
        ContentValues captionedImageValues = new ContentValues();
        captionedImageValues.put("caption", captionedImage.getCaption());
        captionedImageValues.put("filename", captionedImage.getFilename());
        captionedImageValues.put("image_type", captionedImage.getImage_type());
        captionedImageValues.put("id", captionedImage.getId());
        captionedImageValues.put("species_id", captionedImage.getSpeciesId());
        return captionedImageValues;
    }

    public CaptionedImage getSpeciesImageFromCursor(Cursor speciesImageCursor){
        CaptionedImage captionedImage = new CaptionedImage();
        captionedImage.setCaption(speciesImageCursor.getString(speciesImageCursor.getColumnIndex("caption")));
        captionedImage.setFilename(speciesImageCursor.getString(speciesImageCursor.getColumnIndex("filename")));
        captionedImage.setImage_type(speciesImageCursor.getString(speciesImageCursor.getColumnIndex("image_type")));
        captionedImage.setId(speciesImageCursor.getString(speciesImageCursor.getColumnIndex("id")));
        captionedImage.setSpeciesId(speciesImageCursor.getString(speciesImageCursor.getColumnIndex("species_id")));
        return captionedImage;
    }

    // Returns all Species in the database
    public ArrayList<Species> getSpecies(){
        // Each species row costs one more SpeciesImage query, made inside getSpeciesFromCursor.
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Species> allSpecies = new ArrayList<>();
        // Fetch the species in the database
        Cursor speciesCursor = db.query("Species", null, null, null,  null,null, null);
        while(speciesCursor.moveToNext()) {
            allSpecies.add(getSpeciesFromCursor(speciesCursor));
        }
        speciesCursor.close();
        return allSpecies;
    }

    // Returns all Species Ids in the database
    public ArrayList<String> getSpeciesIds(){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> allSpeciesIds = new ArrayList<>();
        // Fetch the species in the database
        Cursor speciesCursor = db.query("Species", null, null, null,  null,null, null);
        while(speciesCursor.moveToNext()) {
            // Reads only the identifier column and so avoids the image queries that getSpecies
            // makes.
            allSpeciesIds.add(speciesCursor.getString(speciesCursor.getColumnIndex("identifier")));
        }
        speciesCursor.close();
        return allSpeciesIds;
    }

    // Returns all Displayable Tree data
    public List<TreeCard> getDisplayableTreeData(){
        SQLiteDatabase db = this.getReadableDatabase();
        List<TreeCard> treeCardList = new ArrayList<>();
        // Fetch the species in the database
        Cursor speciesCursor = db.query("Species", null, null, null,  null,null, "common_name_sorting ASC");
        while(speciesCursor.moveToNext()) {
            treeCardList.add(getTreeCardFromCursor(speciesCursor));
        }
        Collections.sort(treeCardList, new Comparator<TreeCard>() {
            public int compare(TreeCard t1, TreeCard t2) {
                return t1.getCommonNameSorting().toLowerCase().compareTo(t2.getCommonNameSorting().toLowerCase());
            }
        });
        speciesCursor.close();
        return treeCardList;
    }

    // Returns all Displayable Tree data for all species in a species identifier list
    public List<TreeCard> getDisplayableTreeData(ArrayList<String> speciesIdentifierList){
        List<TreeCard> treeCardList = new ArrayList<>();
        // Runs one query per identifier, then sorts the list the same way as the full list,
        // ignoring case.
        for(String speciesIdentifier:speciesIdentifierList){
            treeCardList.add(getDisplayableTreeData(speciesIdentifier));
        }
        Collections.sort(treeCardList, new Comparator<TreeCard>() {
            public int compare(TreeCard t1, TreeCard t2) {
                return t1.getCommonNameSorting().toLowerCase().compareTo(t2.getCommonNameSorting().toLowerCase());
            }
        });
        return treeCardList;
    }

    // Returns all displayable Tree data for a specific species identifier
    public TreeCard getDisplayableTreeData(String speciesIdentifier){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "identifier = ?";
        String[] selectionArgs = {speciesIdentifier};
        Cursor speciesCursor = db.query("Species", null, selection, selectionArgs,  null,null, null);
        TreeCard treeCard = null;
        // Only the first matching row is used; an unknown identifier returns null.
        if(speciesCursor.moveToFirst()) {
            treeCard = getTreeCardFromCursor(speciesCursor);
        }
        speciesCursor.close();
        return treeCard;
    }

    // Returns a species with the given identifier
    public Species getSpeciesFromIdentifier(String speciesIdentifier){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "identifier = ?";
        String[] selectionArgs = {speciesIdentifier};
        Cursor speciesCursor = db.query("Species", null, selection, selectionArgs,  null,null, null);
        Species species = null;
        if(speciesCursor.moveToFirst()) {
            species = getSpeciesFromCursor(speciesCursor);
        }
        speciesCursor.close();
        return species;
    }

    /**
     * Flattens a Species and its SpeciesDetail into one Species row, so getSpeciesDetails must not
     * be null. The images are stored separately by parseSpeciesImagesIntoDB.
     */
    private ContentValues getContentValues(Species species){
        ContentValues speciesValues = new ContentValues();
        speciesValues.put("common_name", species.getCommon_Name());
        speciesValues.put("common_name_sorting", species.getCommon_name_sorting());
        speciesValues.put("common_name_sentence", species.getCommon_name_sentence());
        speciesValues.put("scientific_name", species.getScientific_name());
        speciesValues.put("identifier", species.getIdentifier());
        SpeciesDetail speciesDetail = species.getSpeciesDetails();
        speciesValues.put("details_common_name", speciesDetail.getCommon_name());
        speciesValues.put("details_scientific_name", speciesDetail.getScientific_name());
        speciesValues.put("details_family", speciesDetail.getFamily());
        speciesValues.put("details_intro", speciesDetail.getIntro());
        speciesValues.put("details_uk_provenance", speciesDetail.getUk_provenance());
        speciesValues.put("details_interesting_fact", speciesDetail.getInteresting_fact());
        speciesValues.put("details_overview", speciesDetail.getOverview());
        speciesValues.put("details_leaves", speciesDetail.getLeaves());
        speciesValues.put("details_flowers", speciesDetail.getFlowers());
        speciesValues.put("details_fruits", speciesDetail.getFruits());
        speciesValues.put("details_look_out_for", speciesDetail.getLook_out_for());
        speciesValues.put("details_could_be_confused_with", speciesDetail.getCould_be_confused_with());
        speciesValues.put("details_identified_in_winter_by", speciesDetail.getIdentified_in_winter_by());
        speciesValues.put("details_where_to_find", speciesDetail.getWhere_to_find());
        speciesValues.put("details_value_to_wildlife", speciesDetail.getValue_to_wildlife());
        speciesValues.put("details_mythology_and_symbolism", speciesDetail.getMythology_and_symbolism());
        speciesValues.put("details_how_we_use", speciesDetail.getHow_we_use());
        speciesValues.put("details_threats", speciesDetail.getThreats());
        return speciesValues;
    }

    // Extracts all species data from cursor
    private Species getSpeciesFromCursor(Cursor speciesCursor){
        // The reverse of getContentValues(Species), plus a SpeciesImage query for the images. The
        // cursor must include the details_ columns, which is why every caller queries Species with
        // all columns.
        Species species = new Species();
        // Extract Species specific data
        species.setCommon_Name(speciesCursor.getString(speciesCursor.getColumnIndex("common_name")));
        species.setCommon_name_sorting(speciesCursor.getString(speciesCursor.getColumnIndex("common_name_sorting")));
        species.setCommon_name_sentence(speciesCursor.getString(speciesCursor.getColumnIndex("common_name_sentence")));
        species.setScientific_name(speciesCursor.getString(speciesCursor.getColumnIndex("scientific_name")));
        species.setIdentifier(speciesCursor.getString(speciesCursor.getColumnIndex("identifier")));
        // Extract species images
        species.setSpeciesImages(getSpeciesImagesForSpecies(species));
        SpeciesDetail speciesDetail = new SpeciesDetail();
        speciesDetail.setCommon_name(speciesCursor.getString(speciesCursor.getColumnIndex("details_common_name")));
        speciesDetail.setScientific_name(speciesCursor.getString(speciesCursor.getColumnIndex("details_scientific_name")));
        speciesDetail.setFamily(speciesCursor.getString(speciesCursor.getColumnIndex("details_family")));
        speciesDetail.setIntro(speciesCursor.getString(speciesCursor.getColumnIndex("details_intro")));
        speciesDetail.setUk_provenance(speciesCursor.getString(speciesCursor.getColumnIndex("details_uk_provenance")));
        speciesDetail.setInteresting_fact(speciesCursor.getString(speciesCursor.getColumnIndex("details_interesting_fact")));
        speciesDetail.setOverview(speciesCursor.getString(speciesCursor.getColumnIndex("details_overview")));
        speciesDetail.setLeaves(speciesCursor.getString(speciesCursor.getColumnIndex("details_leaves")));
        speciesDetail.setFlowers(speciesCursor.getString(speciesCursor.getColumnIndex("details_flowers")));
        speciesDetail.setFruits(speciesCursor.getString(speciesCursor.getColumnIndex("details_fruits")));
        speciesDetail.setLook_out_for(speciesCursor.getString(speciesCursor.getColumnIndex("details_look_out_for")));
        speciesDetail.setCould_be_confused_with(speciesCursor.getString(speciesCursor.getColumnIndex("details_could_be_confused_with")));
        speciesDetail.setIdentified_in_winter_by(speciesCursor.getString(speciesCursor.getColumnIndex("details_identified_in_winter_by")));
        speciesDetail.setWhere_to_find(speciesCursor.getString(speciesCursor.getColumnIndex("details_where_to_find")));
        speciesDetail.setValue_to_wildlife(speciesCursor.getString(speciesCursor.getColumnIndex("details_value_to_wildlife")));
        speciesDetail.setMythology_and_symbolism(speciesCursor.getString(speciesCursor.getColumnIndex("details_mythology_and_symbolism")));
        speciesDetail.setHow_we_use(speciesCursor.getString(speciesCursor.getColumnIndex("details_how_we_use")));
        speciesDetail.setThreats(speciesCursor.getString(speciesCursor.getColumnIndex("details_threats")));
        // Extract species data
        species.setSpeciesDetails(speciesDetail);
        // Return complete Species instance
        return species;
    }

    /**
     * Returns the characters whose featureId equals this feature's id, in the table's default row
     * order; a feature without characters gets an empty list.
     */
    public ArrayList<Characters> getCharactersForFeature(Feature feature){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "featureId = ?";
        String[] selectionArgs = {feature.getId()};
        Cursor characterCursor = db.query("Character", null, selection, selectionArgs, null,null, null);
        ArrayList<Characters> characters = new ArrayList<>();
        while(characterCursor.moveToNext()) {
            characters.add(getCharacterFromCursor(characterCursor));
        }
        characterCursor.close();
        return characters;
    }

    /**
     * The boolean is stored as 1 or 0, and getCharacterFromCursor reads any non-zero value back as
     * true.
     */
    public ContentValues getContentValues(Characters character){
        ContentValues characterValues = new ContentValues();
        characterValues.put("identifier", character.getIdentifier());
        characterValues.put("name", character.getName());
        characterValues.put("description", character.getDescription());
        characterValues.put("hexColour", character.getHexColour());
        characterValues.put("hasPhotoInsteadOfIllustration", character.isHasPhotoInsteadOfIllustration() ? 1:0);
        characterValues.put("featureId", character.getFeatureId());
        return characterValues;
    }

    public Characters getCharacterFromCursor(Cursor characterCursor) {
        Characters character = new Characters();
        character.setIdentifier(characterCursor.getString(characterCursor.getColumnIndex("identifier")));
        character.setName(characterCursor.getString(characterCursor.getColumnIndex("name")));
        character.setDescription(characterCursor.getString(characterCursor.getColumnIndex("description")));
        character.setHexColour(characterCursor.getString(characterCursor.getColumnIndex("hexColour")));
        character.setHasPhotoInsteadOfIllustration(characterCursor.getInt(characterCursor.getColumnIndex("hasPhotoInsteadOfIllustration")) != 0);
        character.setFeatureId(characterCursor.getString(characterCursor.getColumnIndex("featureId")));
        return character;
    }

    public ContentValues getContentValues(Feature feature){
        ContentValues featureValues = new ContentValues();
        featureValues.put("name", feature.getName());
        featureValues.put("description", feature.getDescription());
        featureValues.put("isMultiselect", feature.isMultiselect() ? 1:0);
        featureValues.put("id", feature.getId());
        featureValues.put("categoryId", feature.getCategoryId());
        return featureValues;
    }

    /**
     * Also loads the feature's characters with a second query, so every Feature built here comes
     * with its characters.
     */
    public Feature getFeatureFromCursor(Cursor featureCursor) {
        Feature feature = new Feature();
        feature.setName(featureCursor.getString(featureCursor.getColumnIndex("name")));
        feature.setDescription(featureCursor.getString(featureCursor.getColumnIndex("description")));
        feature.setMultiselect(featureCursor.getInt(featureCursor.getColumnIndex("isMultiselect")) != 0);
        feature.setId(featureCursor.getString(featureCursor.getColumnIndex("id")));
        feature.setCategoryId(featureCursor.getString(featureCursor.getColumnIndex("categoryId")));
        feature.setCharacters(getCharactersForFeature(feature));
        return feature;
    }

    /**
     * Keyed by feature id in cursor order; the LinkedHashMap keeps that order for callers that
     * iterate over it.
     */
    public LinkedHashMap<String, Feature> getFeaturesForCategory(Category category){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "categoryId = ?";
        String[] selectionArgs = {category.getId()};
        Cursor featureCursor = db.query("Feature", null, selection, selectionArgs, null,null, null);
        LinkedHashMap<String, Feature> features = new LinkedHashMap<>();
        while(featureCursor.moveToNext()) {
            Feature feature = getFeatureFromCursor(featureCursor);
            features.put(feature.getId(), feature);
        }
        featureCursor.close();
        return features;
    }

    /**
     * Sorted by id. Each category is built with its features and each feature with its characters,
     * so one call runs a query for every category and for every feature.
     */
    public ArrayList<Category> getCategories(){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Category> categories = new ArrayList<>();
        // Fetch the categories in the database
        Cursor categoryCursor = db.query("Category", null, null, null,  null,null, "id ASC");
        while(categoryCursor.moveToNext()) {
            categories.add(getCategoryFromCursor(categoryCursor));
        }
        categoryCursor.close();
        return categories;
    }

    public ContentValues getContentValues(Category category){
        ContentValues categoryValues = new ContentValues();
        categoryValues.put("name", category.getName());
        categoryValues.put("description", category.getDescription());
        categoryValues.put("id", category.getId());
        return categoryValues;
    }

    public Category getCategoryFromCursor(Cursor categoryCursor) {
        Category category = new Category();
        category.setName(categoryCursor.getString(categoryCursor.getColumnIndex("name")));
        category.setDescription(categoryCursor.getString(categoryCursor.getColumnIndex("description")));
        category.setId(categoryCursor.getString(categoryCursor.getColumnIndex("id")));
        category.setFeatures(getFeaturesForCategory(category));
        return category;
    }

    /**
     * Counts FavouriteTree rows whose identifier column equals the argument. getTreeCardFromCursor
     * passes the species identifier.
     */
    public int getNumberOfFavourites(String speciesIdentifier){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "identifier = ?";
        String[] selectionArgs = {speciesIdentifier};
        Cursor cursor = db.query(
                "FavouriteTree",   // The table to query
                null,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null,               // The sort order
                null
        );

        int itemCount = cursor.getCount();
        cursor.close();
        return itemCount;
    }

    /**
     * Builds the list card for one species row. The favourite count costs one more FavouriteTree
     * query, on top of the image query inside getSpeciesFromCursor.
     */
    public TreeCard getTreeCardFromCursor(Cursor speciesCursor) {
        Species species = getSpeciesFromCursor(speciesCursor);
        String mainImage = null;
        CaptionedImage captionedImage = species.getDefaultImage();
        if(captionedImage != null) {
            // The image name is the default image's filename cut at its first dot: "leaf_01.jpg"
            // gives "leaf_01" and "a.b.png" gives "a". The dot is escaped because split takes a
            // regular expression, and an unescaped dot would match every character and leave an
            // empty array. With no default image the name stays null.
            mainImage = captionedImage.getFilename().split("\\.")[0];
        }
        return new TreeCard(species.getCommon_name_sorting(), species.getScientific_name(), mainImage, getNumberOfFavourites(species.getIdentifier()), species.getIdentifier());
    }

    /**
     * Keyed by dateIdentifier, so rows that share one collapse to the last row read.
     */
    public HashMap<String, FavouriteTree> getFavouriteTreesHashMap(){
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, FavouriteTree> favouriteTrees = new HashMap<>();
        Cursor favouriteTreeCursor = db.query("FavouriteTree", null, null, null,  null,null, null, null);
        while(favouriteTreeCursor.moveToNext()){
            FavouriteTree favouriteTree = getFavouriteTreeFromCursor(favouriteTreeCursor);
            favouriteTrees.put(favouriteTree.getDateIdentifier(), favouriteTree);
        }
        favouriteTreeCursor.close();
        return favouriteTrees;
    }

    /**
     * Uses the helper's own handle. The overload below takes a handle instead, so it can run
     * inside onUpgrade.
     */
    public ArrayList<FavouriteTree> getFavouriteTrees(){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<FavouriteTree> favouriteTrees = new ArrayList<>();
        Cursor favouriteTreeCursor = db.query("FavouriteTree", null, null, null,  null,null, null, null);
        while(favouriteTreeCursor.moveToNext()){
            FavouriteTree favouriteTree = getFavouriteTreeFromCursor(favouriteTreeCursor);
            favouriteTrees.add(favouriteTree);
        }
        favouriteTreeCursor.close();
        return favouriteTrees;
    }

    public ArrayList<FavouriteTree> getFavouriteTrees(SQLiteDatabase db){
        ArrayList<FavouriteTree> favouriteTrees = new ArrayList<>();
        Cursor favouriteTreeCursor = db.query("FavouriteTree", null, null, null,  null,null, null, null);
        // An empty table skips the loop and returns an empty list.
        if(favouriteTreeCursor != null && favouriteTreeCursor.getCount() > 0) {
            while (favouriteTreeCursor.moveToNext()) {
                FavouriteTree favouriteTree = getFavouriteTreeFromCursor(favouriteTreeCursor);
                favouriteTrees.add(favouriteTree);
            }
        }
        favouriteTreeCursor.close();
        return favouriteTrees;
    }

    /**
     * Looks a favourite up by dateIdentifier, not by row id, and returns the first match or null.
     */
    public FavouriteTree getFavouriteTree(String identifier){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "dateIdentifier = ?";
        String[] selectionArgs = {identifier};
        Cursor favouriteTreeCursor = db.query("FavouriteTree", null, selection, selectionArgs,  null,null, null, null);
        FavouriteTree favouriteTree = null;
        if(favouriteTreeCursor.moveToFirst()) {
            favouriteTree = getFavouriteTreeFromCursor(favouriteTreeCursor);
        }
        favouriteTreeCursor.close();
        return favouriteTree;
    }

    /**
     * The returned row id, or -1 if the insert failed, becomes the object's databaseId.
     * updateFavouriteTree checks that id to choose between updating and inserting.
     */
    private void insertFavouriteTree(FavouriteTree favouriteTree){
        SQLiteDatabase db = this.getWritableDatabase();
        long id = db.insert("FavouriteTree", null, getContentValues(favouriteTree));
        favouriteTree.setDatabseId(id);
    }

    public void updateFavouriteTree(FavouriteTree favouriteTree){
        Log.i(TAG, "Favourite Tree hidden: " + favouriteTree.getHiddenFromMap());
        // A databaseId of -1 leads to an insert. A failed insert also leaves -1, so the next call
        // tries inserting again rather than updating.
        if(favouriteTree.getDatabaseId() == -1){
            // no existing db id so insert it
            insertFavouriteTree(favouriteTree);
        }
        else {
            // update existing row
            SQLiteDatabase db = this.getWritableDatabase();
            String selection = "id = ?";
            String[] selectionArgs = {favouriteTree.getDatabaseId() + ""};
            // Overwrites all eight mapped columns of the row with this id; if no row has that id,
            // nothing changes.
            db.update("FavouriteTree", getContentValues(favouriteTree), selection, selectionArgs);
        }
    }

    /**
     * Deletes by databaseId alone. A tree whose id matches no row deletes nothing, and the log
     * shows 0.
     */
    public void deleteFavouriteTree(FavouriteTree favouriteTree){
        // Remove it from the database
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        // Define 'where' part of query.
        String selection = "id = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { favouriteTree.getDatabaseId()+"" };
        // Issue SQL statement.
        long rowDeleted = db.delete("FavouriteTree", selection, selectionArgs);
        Log.i(TAG, "Row deleted: " + rowDeleted);
    }

    /**
     * The row id isn't written here, because insert assigns it. The object's added and osgb_10k
     * values are not stored in this row either.
     */
    public ContentValues getContentValues(FavouriteTree favouriteTree){
        ContentValues favouriteTreeValues = new ContentValues();
        favouriteTreeValues.put("treeNotes", favouriteTree.getTreeNotes());
        favouriteTreeValues.put("lat", favouriteTree.getLat());
        favouriteTreeValues.put("lon", favouriteTree.getLng());
        favouriteTreeValues.put("identifier", favouriteTree.getSpeciesIdentifier());
        favouriteTreeValues.put("imagePath", favouriteTree.getImagePath());
        favouriteTreeValues.put("locationName", favouriteTree.getLocationName());
        favouriteTreeValues.put("dateIdentifier", favouriteTree.getDateIdentifier());
        // The flag is put as a Boolean, which SQLite stores as 1 or 0; getFavouriteTreeFromCursor
        // reads it back as an int greater than 0.
        favouriteTreeValues.put("hiddenFromMap", favouriteTree.getHiddenFromMap());
        return favouriteTreeValues;
    }

    /**
     * Columns that are null or empty are skipped, leaving the FavouriteTree's own default for that
     * field. lat and lon are read as text and parsed to doubles. A null cursor gives an empty
     * FavouriteTree.
     */
    public FavouriteTree getFavouriteTreeFromCursor(Cursor favouriteTreeCursor){
        FavouriteTree favouriteTree = new FavouriteTree();
        if (favouriteTreeCursor != null) {
            favouriteTree.setDatabseId(favouriteTreeCursor.getInt(favouriteTreeCursor.getColumnIndex("id")));
            if (favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("lat")) != null && !favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("lat")).isEmpty()) {
                favouriteTree.setLat(Double.parseDouble(favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("lat"))));
            }
            if (favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("lon")) != null && !favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("lon")).isEmpty()) {
                favouriteTree.setLng(Double.parseDouble(favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("lon"))));
            }
            if (favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("treeNotes")) != null && !favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("treeNotes")).isEmpty()) {
                favouriteTree.setTreeNotes(favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("treeNotes")));
            }
            if (favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("locationName")) != null && !favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("locationName")).isEmpty()) {
                favouriteTree.setLocationName(favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("locationName")));
            }
            if (favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("identifier")) != null && !favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("identifier")).isEmpty()) {
                favouriteTree.setSpeciesIdentifier(favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("identifier")));
            }
            if (favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("imagePath")) != null && !favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("imagePath")).isEmpty()) {
                favouriteTree.setImagePath(favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("imagePath")));
            }
            if (favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("dateIdentifier")) != null && !favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("dateIdentifier")).isEmpty()) {
                favouriteTree.setDateIdentifier(favouriteTreeCursor.getString(favouriteTreeCursor.getColumnIndex("dateIdentifier")));
            }
            favouriteTree.setHiddenFromMap(favouriteTreeCursor.getInt(favouriteTreeCursor.getColumnIndex("hiddenFromMap")) > 0);
        }
        return favouriteTree;
    }

    /**
     * Looks one feature up by id, with its characters, and returns null if there is no such row.
     */
    public Feature getFeature(String featureId){
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "id = ?";
        String[] selectionArgs = {featureId};
        Cursor featureCursor = db.query("Feature", null, selection, selectionArgs,  null,null, null);
        Feature feature = null;
        if(featureCursor.moveToFirst()) {
            feature = getFeatureFromCursor(featureCursor);
        }
        featureCursor.close();
        return feature;
    }

    /**
     * lat and lon are put exactly as Ancient_Tree returns them, and getAncientTreeFromCursor reads
     * all five columns back as strings.
     */
    public ContentValues getContentValues(Ancient_Tree ancient_tree){
        ContentValues ancientTreeValues = new ContentValues();
        ancientTreeValues.put("treeId", ancient_tree.getTree_id());
        ancientTreeValues.put("lat", ancient_tree.getLat());
        ancientTreeValues.put("lon", ancient_tree.getLon());
        ancientTreeValues.put("species", ancient_tree.getSpecies());
        ancientTreeValues.put("veteranStatus", ancient_tree.getVeteran_status());
        return ancientTreeValues;
    }

    // Returns a list of all ancient trees in the database
    public ArrayList<Ancient_Tree> getAllAncientTrees(){
        // Reads every AncientTreeInventory row in one query, with no paging or filtering.
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Ancient_Tree> ancient_trees = new ArrayList<>();
        Cursor ancientTreeCursor = db.query("AncientTreeInventory", null, null, null,  null,null, null);
        while(ancientTreeCursor.moveToNext()) {
            ancient_trees.add(getAncientTreeFromCursor(ancientTreeCursor));
        }
        ancientTreeCursor.close();
        return ancient_trees;
    }

    // Returns an ancient tree from the current cursor row being extracted from the database
    private Ancient_Tree getAncientTreeFromCursor(Cursor ancientTreeCursor){
        Ancient_Tree ancient_tree = new Ancient_Tree();
        ancient_tree.setTree_id(ancientTreeCursor.getString(ancientTreeCursor.getColumnIndex("treeId")));
        ancient_tree.setLat(ancientTreeCursor.getString(ancientTreeCursor.getColumnIndex("lat")));
        ancient_tree.setLon(ancientTreeCursor.getString(ancientTreeCursor.getColumnIndex("lon")));
        ancient_tree.setSpecies(ancientTreeCursor.getString(ancientTreeCursor.getColumnIndex("species")));
        ancient_tree.setVeteran_status(ancientTreeCursor.getString(ancientTreeCursor.getColumnIndex("veteranStatus")));
        return ancient_tree;
    }

    /**
     * These column names must match the names read back in getOsgbReferenceFromCursor and the
     * names used in the bounds queries.
     */
    public ContentValues getContentValues(OSGB_Reference osgb_reference){
        ContentValues osgbReferenceValues = new ContentValues();
        osgbReferenceValues.put("osgbReference", osgb_reference.getOsgb_reference());
        osgbReferenceValues.put("eastings", osgb_reference.getEastings());
        osgbReferenceValues.put("northings", osgb_reference.getNorthings());
        osgbReferenceValues.put("swLat", osgb_reference.getSwLat());
        osgbReferenceValues.put("swLng", osgb_reference.getSwLng());
        osgbReferenceValues.put("neLat", osgb_reference.getNeLat());
        osgbReferenceValues.put("neLng", osgb_reference.getNeLng());
        return osgbReferenceValues;
    }

    /**
     * For callers outside onCreate and onUpgrade; it opens the database through the helper.
     */
    public OSGB_Reference getOsgbReferenceFromLatLng(Double lat, Double lng){
        return getOsgbReferenceFromLatLng(lat, lng, this.getReadableDatabase());
    }

    // Takes the handle explicitly for onCreate and onUpgrade, where getReadableDatabase cannot be
    // used.
    private OSGB_Reference getOsgbReferenceFromLatLng(Double lat, Double lng, SQLiteDatabase db){
        // The bounds are inclusive, so a point on an edge shared by two squares matches both. With
        // no ORDER BY, whichever row SQLite returns first is used; no match returns null.
        String selection = "swLat <= ? AND neLat >= ? AND swLng <= ? AND neLng >= ?";
        String[] selectionArgs = {lat.toString(), lat.toString(), lng.toString(), lng.toString()};
        Cursor osgbReferenceCursor = db.query("OSGBReference", null, selection, selectionArgs,  null,null, null);
        OSGB_Reference osgbReference = null;
        if(osgbReferenceCursor.moveToFirst()) {
            osgbReference = getOsgbReferenceFromCursor(osgbReferenceCursor);
            Log.i(TAG, "osgbReference " + osgbReference);
        }
        osgbReferenceCursor.close();
        return osgbReference;
    }

    /**
     * Returns every grid square that overlaps the given bounds, counting squares that only touch
     * an edge.
     */
    public ArrayList<OSGB_Reference> getOsgbReferencesWithinLatLng(LatLng swLatLng, LatLng neLatLng){
        SQLiteDatabase db = this.getReadableDatabase();
        Double swLat = swLatLng.latitude;
        Double swLng = swLatLng.longitude;
        Double neLat = neLatLng.latitude;
        Double neLng = neLatLng.longitude;
        String swLatString = swLat.toString();
        String swLngString = swLng.toString();
        String neLatString = neLat.toString();
        String neLngString = neLng.toString();
        // Overlap is tested as "not separated". Example: bounds sw (50, -1), ne (51, 0) and a
        // square sw (50.9, -0.1), ne (51.1, 0.05): none of the four separating conditions holds,
        // so the square is returned.
        String selection =
                        "NOT (" +
                        "neLng < ? OR " +  // Check if the reference is to the west of the given area
                        "swLng > ? OR " +  // Check if the reference is to the east of the given area
                        "neLat < ? OR " +  // Check if the reference is to the south of the given area
                        "swLat > ?)";      // Check if the reference is to the north of the given area
        // The argument order follows the placeholders: swLng goes with "neLng <", neLng with
        // "swLng >", swLat with "neLat <" and neLat with "swLat >".
        String[] selectionArgs = {swLngString, neLngString, swLatString, neLatString};
        ArrayList<OSGB_Reference> osgbReferences = new ArrayList<>();
        Cursor osgbReferenceCursor = db.query("OSGBReference", null, selection, selectionArgs,  null,null, null);
        while(osgbReferenceCursor.moveToNext()) {
            osgbReferences.add(getOsgbReferenceFromCursor(osgbReferenceCursor));
        }
        osgbReferenceCursor.close();
        return osgbReferences;
    }

    public OSGB_Reference getOsgbReferenceFromCursor(Cursor osgbReferenceCursor){
        OSGB_Reference osgbReference = new OSGB_Reference();
        osgbReference.setOsgb_reference(osgbReferenceCursor.getString(osgbReferenceCursor.getColumnIndex("osgbReference")));
        osgbReference.setEastings(osgbReferenceCursor.getString(osgbReferenceCursor.getColumnIndex("eastings")));
        osgbReference.setNorthings(osgbReferenceCursor.getString(osgbReferenceCursor.getColumnIndex("northings")));
        osgbReference.setSwLat(osgbReferenceCursor.getDouble(osgbReferenceCursor.getColumnIndex("swLat")));
        osgbReference.setSwLng(osgbReferenceCursor.getDouble(osgbReferenceCursor.getColumnIndex("swLng")));
        osgbReference.setNeLat(osgbReferenceCursor.getDouble(osgbReferenceCursor.getColumnIndex("neLat")));
        osgbReference.setNeLng(osgbReferenceCursor.getDouble(osgbReferenceCursor.getColumnIndex("neLng")));
        return osgbReference;
    }

    /**
     * Scores each candidate feature by how evenly its characters split the species still possible
     * under the current selection. Lower is better, and -1 marks a feature that can't help.
     * Example: 6 possible trees and three characters found on 2 trees each: ideal 6/3 = 2 and the
     * score is 0. Counts 4, 1 and 1 give |2-4| + |2-1| + |2-1| = 4, and 4 / 3 ≈ 1.33.
     */
    public HashMap<Feature, Double> rateFeatures(ArrayList<Feature> possibleFeatures, ArrayList<Characters> characters){
        HashMap<Feature, Double> averages = new HashMap<>();
        // Get possible trees
        ArrayList<String> possibleTreeIds = getPossibleSpeciesIds(characters);
        // Get tree character matrix
        HashMap<String, List<String>> hashmap = getTreeCharacterMatrix();
        for(Feature feature: possibleFeatures){
            HashSet<Characters> totalDistinguishedFeatureCharacters = new HashSet<>();
            ArrayList<Integer> distinguishedCharacterTreeCount = new ArrayList<>();
            ArrayList<Characters> possibleFeatureCharacters = feature.getCharacters();
            HashSet<String> treesWithAnyCharacter = new HashSet<>();
            for(Characters character:possibleFeatureCharacters){
                List<String> total_trees = hashmap.get(character.getIdentifier());
                // Narrows this character's trees to the ones still possible before they are
                // counted.
                total_trees.retainAll(possibleTreeIds);
                treesWithAnyCharacter.addAll(total_trees);
                if(total_trees.size() > 0) {
                    // A character already counted isn't counted again. This check relies on how
                    // Characters defines equals and hashCode.
                    if(totalDistinguishedFeatureCharacters.contains(character)){
                        continue;
                    }
                    totalDistinguishedFeatureCharacters.add(character);
                    distinguishedCharacterTreeCount.add(total_trees.size());
                }
            }
            // If any possible tree has none of this feature's characters, the feature scores -1
            // and no average is computed.
            if(!treesWithAnyCharacter.containsAll(possibleTreeIds)){
                averages.put(feature, -1.0);
                continue;
            }
            // One distinguishing character, or none, can't split the trees, so the feature scores
            // -1.
            if(totalDistinguishedFeatureCharacters.size() <= 1){
                averages.put(feature, -1.0);
            }
            else {
                // Average deviation of each character's tree count from an even split
                double averageDeviation = 0;
                // ideal is the number of trees each character would have under a perfectly even
                // split.
                double ideal = (double) possibleTreeIds.size() / totalDistinguishedFeatureCharacters.size();
                for (Integer characterTreeCount : distinguishedCharacterTreeCount) {
                    averageDeviation += Math.abs(ideal - characterTreeCount);
                }
                averageDeviation = averageDeviation / totalDistinguishedFeatureCharacters.size();

                averages.put(feature, averageDeviation);
            }
        }
        return averages;
    }

    // Returns the best Next Item for the user to select based on their previous selections
    public Feature getNextFeature(ArrayList<Feature> possibleFeatures, ArrayList<Characters> characters, String categoryId, ArrayList<String> categoryIds){
        // Picks from the features with the lowest score other than -1. Ties are settled in this
        // order: a lone lowest feature; a lone tied feature in categoryId; a lone tied feature
        // whose category is in categoryIds; otherwise the first tied feature in categoryIds, or
        // else the first of all tied features, after sorting by category id and then feature id.
        HashMap<Feature,Double> hashmap = rateFeatures(possibleFeatures, characters);
        HashMap<Feature, Double> lowestScoringItems =  new HashMap<>();
        ArrayList<Feature> allSameCategoryLowestValueItems = new ArrayList<>(), allCategoryIdLowestValueItems = new ArrayList<>();
        Double lowestScoreFound = Double.MAX_VALUE;
        // Skip any items that can't be selected
        for(Feature feature:hashmap.keySet()){
            Double score = hashmap.get(feature);
            // Features scored -1 are skipped.
            if(score == Double.NaN || score == -1)
                continue;

            // score is a Double, so equals compares values, and an exact tie joins the current
            // lowest set.
            if(score.equals(lowestScoreFound)){
                lowestScoringItems.put(feature, score);

                if(feature.getCategoryId().equals(categoryId)){
                    allSameCategoryLowestValueItems.add(feature);
                }
                if(categoryIds.contains(feature.getCategoryId())){
                    allCategoryIdLowestValueItems.add(feature);
                }
            }
            else if (score < lowestScoreFound){
                // A new lowest score clears every earlier tie list before this feature is
                // recorded.
                lowestScoringItems.clear();
                allSameCategoryLowestValueItems.clear();
                allCategoryIdLowestValueItems.clear();
                lowestScoringItems.put(feature, score);

                if(feature.getCategoryId().equals(categoryId)){
                    allSameCategoryLowestValueItems.add(feature);
                }

                if(categoryIds.contains(feature.getCategoryId())){
                    allCategoryIdLowestValueItems.add(feature);
                }
                lowestScoreFound = score;
            }

        }
        Feature nextFeature = null;
        ArrayList<Feature> allPossibleFeaturesWithLowestValue = new ArrayList<>(lowestScoringItems.keySet());
        // Example: scores A 0.5, B 1.33, C -1 and D 0.5, with only A in categoryId. A and D tie at
        // 0.5, the second branch applies, and A is returned.
        if(allPossibleFeaturesWithLowestValue.size() == 1) {
            // Only one item so put it in
            nextFeature = allPossibleFeaturesWithLowestValue.get(0);
        }
        else if (allSameCategoryLowestValueItems.size() == 1) {
            // One item in same category so put it in
            nextFeature = allSameCategoryLowestValueItems.get(0);
        }
        else if (allCategoryIdLowestValueItems.size() == 1) {
            // One item in similar category so put it in
            nextFeature = allCategoryIdLowestValueItems.get(0);
        }
        else if(allCategoryIdLowestValueItems.size() > 1){
            // Sorting by category id and then feature id makes the pick independent of HashMap
            // iteration order.
            Collections.sort(allCategoryIdLowestValueItems, new Comparator<Feature>() {
                @Override
                public int compare(Feature o1, Feature o2) {
                    int compare = o1.getCategoryId().compareTo(o2.getCategoryId());
                    if(compare != 0){
                        return compare;
                    }
                    return o1.getId().compareTo(o2.getId());
                }
            });
            nextFeature = allCategoryIdLowestValueItems.get(0);
        }
        else if(allPossibleFeaturesWithLowestValue.size() > 0){
            Collections.sort(allPossibleFeaturesWithLowestValue, new Comparator<Feature>() {
                @Override
                public int compare(Feature o1, Feature o2) {
                    int compare = o1.getCategoryId().compareTo(o2.getCategoryId());
                    if(compare != 0){
                        return compare;
                    }
                    return o1.getId().compareTo(o2.getId());
                }
            });
            nextFeature = allPossibleFeaturesWithLowestValue.get(0);
        }

        for(Feature feature:possibleFeatures){
            Log.i(TAG, "Current possible feature before sort: " + feature.getName());
        }
        // Fallback for when no feature scored and nothing is selected yet. possibleFeatures is
        // sorted in place, which reorders the caller's list, and the first feature in categoryId
        // is returned. If no feature scored and characters were selected, the method returns null.
        if(nextFeature == null && characters.size() == 0){
            Collections.sort(possibleFeatures, new Comparator<Feature>() {
                @Override
                public int compare(Feature o1, Feature o2) {
                    int compare = o1.getCategoryId().compareTo(o2.getCategoryId());
                    if(compare != 0){
                        return compare;
                    }
                    return o1.getId().compareTo(o2.getId());
                }
            });
            for(Feature feature:possibleFeatures){
                if(feature.getCategoryId().equals(categoryId)){
                    nextFeature = feature;
                    break;
                }
            }
        }
        for(Feature feature:possibleFeatures){
            Log.i(TAG, "Current possible feature after sort: " + feature.getName());
        }
        return nextFeature;
    }

    // Groups incoming characters by their feature id
    private HashMap<String, ArrayList<Characters>> groupCharactersByFeature(ArrayList<Characters> characters){
        // Keys are featureId, and characters keep their input order within each list.
        HashMap<String, ArrayList<Characters>> map = new HashMap<>();
        for(Characters character:characters){
            if(map.containsKey(character.getFeatureId())){
                ArrayList<Characters> currentCharacters = map.get(character.getFeatureId());
                currentCharacters.add(character);
                map.put(character.getFeatureId(), currentCharacters);
            }
            else{
                ArrayList<Characters> newCharacters = new ArrayList<>();
                newCharacters.add(character);
                map.put(character.getFeatureId(), newCharacters);
            }
        }
        return map;
    }

    // Checks if a column already exists in a specified table
    public boolean isColumnExists(String table, String columnToAdd, SQLiteDatabase db) {
        boolean exists = false;
        Cursor res = db.rawQuery( "PRAGMA table_info(" + table + ")" , null );
        if (res != null) {
            while (res.moveToNext()) {
                if(columnToAdd.equalsIgnoreCase(res.getString(res.getColumnIndex("name")))){
                    exists = true;
                    break;
                }
            }
            res.close();
        }
        return exists ;
    }

}
