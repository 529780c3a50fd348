package net.jalravan.infonews.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.jalravan.infonews.db.adapter.CategoryAdapter;
import net.jalravan.infonews.db.adapter.CountryAdapter;
import net.jalravan.infonews.db.adapter.JournalAdapter;
import net.jalravan.infonews.manager.JournalManager;
import net.jalravan.infonews.model.Category;
import net.jalravan.infonews.model.Country;
import net.jalravan.infonews.model.Journal;

/**
 * Singleton helper for the local database. A new database is created and filled from the text
 * assets on a background thread.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static DBOpenHelper instance = null;
    private static SQLiteDatabase database = null;

    private Context context;
    private Handler handler;


    /**
     * Конструктор класса. Является приватным, поскольку класс является singleton-ом.
     */
    private DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Handler handler) {
        super(context, name, factory, version);

        this.context = context;
        this.handler = handler;
    }


    /**
     * @return Возвращает текущий экземпляр класса DBOpenHelper. Если экземпляр еще не существует, то он создается.
     */
    public static DBOpenHelper getInstance(Context context, Handler handler) {
        // Not synchronized, so two threads calling this at the same time can each create an
        // instance. The context and handler passed first stay in use for later calls.
        if (instance == null) {
            instance = new DBOpenHelper(context, "infonews.db", null, 11, handler);

            // Opening the writable database here triggers onCreate or onUpgrade during the first
            // getInstance call.
            database = instance.getWritableDatabase();
        }

        return instance;
    }


    /**
     * @return Возвращает текущую базу данных приложения.
     */
    public static SQLiteDatabase getDatabase(Context context, Handler handler) {
        getInstance(context, handler);

        return database;
    }


    @Override
    public void onCreate(final SQLiteDatabase database) {

        //заполнение базы данных информацией по источникам новостей
        //выполняется внутри потока
        Thread t = new Thread() {
            // The tables are filled on this thread while onCreate returns at once, so the database
            // can be read before the import ends. Handler message 0 marks the start and message 1
            // the end.
            public void run() {

                // The adapters used by the imports read the static database, which getInstance
                // may not have set yet when this thread starts.
                DBOpenHelper.database = database;

                //если надо, то извещаем
                if (handler != null) handler.sendEmptyMessage(0);

                //создадим таблицы для хранения информаци об источниках
                createCountryTable(database);
                createJournalTable(database);
                createCategoryTable(database);
                createFeedTable(database);
                // infonewsnews has no primary key, and onUpgrade does not drop it. Because of IF
                // NOT EXISTS, it survives an upgrade with its old structure.
                createNewsTable(database);

                //создадим таблицы для хранения информации о биржах и курсах валют
                createIndexTable(database);
                createCityTable(database);

                //создание таблиц завершено
                //теперь надо заполнить все таблицы данными
                //информация для заполнения берется из файлов

                importCountries(database);
                importJournals(database);
                importCategories(database);
                importFeeds(database);
                importIndexes(database);
                importCities(database);

                //заполнение базы завершено

                //если надо, то извещаем
                if (handler != null) handler.sendEmptyMessage(1);
            }
        };

        t.start();
    }


    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        //если была обнаружена новая версия базы данных
        //старые таблицы удаляются
        //и создаются новые таблицы с другой структурой

        database.execSQL("DROP TABLE IF EXISTS infonewscountry;");
        database.execSQL("DROP TABLE IF EXISTS infonewsjournal;");
        database.execSQL("DROP TABLE IF EXISTS infonewscategory;");
        database.execSQL("DROP TABLE IF EXISTS infonewsfeed;");
        database.execSQL("DROP TABLE IF EXISTS infonewsindex;");
        database.execSQL("DROP TABLE IF EXISTS infonewscity;");

        //удалим журналы редакцию
        JournalManager.clearJournal(context);

        //вызов функции создания таблиц с новой структурой
        onCreate(database);
    }


    /**
     * Создание таблицы infonewscountry в БД
     */
    private void createCountryTable(SQLiteDatabase database) {
        String query =
                "CREATE TABLE IF NOT EXISTS infonewscountry " +
                        "(" +
                        "_id INTEGER PRIMARY KEY, " +//идентификатор страны
                        "name VARCHAR(50)" +//наименование страны
                        ");";

        database.execSQL(query);
    }


    /**
     * Создание таблицы infonewsjournal в БД
     */
    private void createJournalTable(SQLiteDatabase database) {
        String query =
                "CREATE TABLE IF NOT EXISTS infonewsjournal " +
                        "(" +
                        "_id INTEGER PRIMARY KEY, " +//идентификатор редакции
                        "name VARCHAR(50), " +//наименование редакции
                        "fk_country INTEGER" +//идентификатор страны
                        ");";

        database.execSQL(query);
    }


    /**
     * Создание таблицы infonewscategory в БД
     */
    private void createCategoryTable(SQLiteDatabase database) {
        String query =
                "CREATE TABLE IF NOT EXISTS infonewscategory " +
                        "(" +
                        "_id INTEGER PRIMARY KEY, " +//идентификатор категории
                        "name VARCHAR(50)" +//наименование категории
                        ");";

        database.execSQL(query);
    }


    /**
     * Создание таблицы infonewsfeed в БД
     */
    private void createFeedTable(SQLiteDatabase database) {
        String query =
                "CREATE TABLE IF NOT EXISTS infonewsfeed " +
                        "(" +
                        "_id INTEGER PRIMARY KEY, " +//идентификатор источника
                        "url VARCHAR(200), " +//ссылка на RSS лента
                        "fk_journal INTEGER, " +//идентификатор редакции
                        "fk_category INTEGER, " +//идентификатор категории
                        "fk_country INTEGER" +//идентификатор страны
                        ");";

        database.execSQL(query);
    }

    private void createNewsTable(SQLiteDatabase database) {
        String query =
                "CREATE TABLE IF NOT EXISTS infonewsnews " +
                        "(" +
                        "title VARCHAR(50), " +
                        "description TEXT, " +
                        "url VARCHAR(200), " +
                        "image VARCHAR(200), " +
                        "date DATETIME, " +
                        "feed INTEGER" +
                        ");";

        database.execSQL(query);
    }


    /**
     * Создание таблицы infonewsindex в БД
     */
    private void createIndexTable(SQLiteDatabase database) {
        String query =
                "CREATE TABLE IF NOT EXISTS infonewsindex " +
                        "(" +
                        "_id INTEGER PRIMARY KEY, " +//идентификатор индекса
                        "name VARCHAR(50), " +//наименование индекса
                        "symbol VARCHAR(50)" +//символ индекса
                        ");";

        database.execSQL(query);
    }


    /**
     * Создание таблицы infonewscity в БД
     */
    private void createCityTable(SQLiteDatabase database) {
        String query =
                "CREATE TABLE IF NOT EXISTS infonewscity " +
                        "(" +
                        "_id INTEGER PRIMARY KEY, " +//идентификатор города
                        "name VARCHAR(50), " +//наименование города
                        "fk_country INTEGER" +//идентификатор страны
                        ");";

        database.execSQL(query);
    }


    /**
     * Импорт стран из файла country.txt в БД
     */
    private void importCountries(SQLiteDatabase database) {
        //считывание входной информации
        //для работы с текстовым файлом используется класс BufferedReader

        String line;

        BufferedReader reader;

        // Ids start at 1 and follow the line order of the file. findCountryId relies on that,
        // mapping list index i to id i + 1.
        int i = 1;//(счетчик для идентификатора страны)

        try {

            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("country.txt"), "UTF-8"));

            // The transaction starts only after the asset opens, so a missing file leaves no open
            // transaction.
            database.beginTransaction();

            while ((line = reader.readLine()) != null) {

                ContentValues values = new ContentValues();
                values.put("_id", i);
                values.put("name", line);

                database.insert("infonewscountry", null, values);

                //увеличение счетчика

                i++;
            }

            // If reading fails partway, the exception skips endTransaction, and the transaction
            // stays open.
            database.setTransactionSuccessful();
            database.endTransaction();
            reader.close();

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }


    /**
     * Импорт редакции журналов из файла journal.txt в БД
     */
    private void importJournals(SQLiteDatabase database) {
        //объект для получения информации из таблицы страны
        CountryAdapter countryAdapter = new CountryAdapter(context);

        //список стран
        ArrayList<Country> listCountry = countryAdapter.getAllCountries();

        //считывание входной информации
        String line;

        BufferedReader reader;

        //счетчик для идентификатора редакции
        int i = 1;

        try {

            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("journal.txt"), "UTF-8"));

            database.beginTransaction();

            while ((line = reader.readLine()) != null) {

                //разбиваем строку на составные части
                String journalInfo[] = line.split(";");

                //по наименованию страны находим ее идентификатор
                int fk_country = this.findCountryId(listCountry, journalInfo[1]);

                ContentValues values = new ContentValues();
                values.put("_id", i);

                //поместим название редакции в соответствующую колонку
                values.put("name", journalInfo[0]);

                //поместим id страны в соответствующую колонку
                values.put("fk_country", fk_country);

                database.insert("infonewsjournal", null, values);

                i++;
            }

            database.setTransactionSuccessful();
            database.endTransaction();
            reader.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }


    /**
     * Импорт категорий из файла category.txt
     */
    private void importCategories(SQLiteDatabase database) {
        String line;

        BufferedReader reader;

        //счетчик для идентификатора категории
        int i = 1;

        try {

            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("category.txt"), "UTF-8"));

            database.beginTransaction();

            while ((line = reader.readLine()) != null) {

                ContentValues values = new ContentValues();
                values.put("_id", i);
                values.put("name", line);

                database.insert("infonewscategory", null, values);

                //увеличение счетчика

                i++;
            }

            database.setTransactionSuccessful();
            database.endTransaction();
            reader.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }


    private int findCountryId(ArrayList<Country> listCountry, String country) {
        //находим страну по наименованию
        //вернем ее идентификатор
        //результат присоединиться к таблице с источниками новостей

        int search = -1;

        // The match ignores case. The id is derived from the list position, for example the third
        // country gives 3, so the list must come back in id order with no gaps.
        for (int i = 0; i < listCountry.size(); i++) {
            if (listCountry.get(i).getName().equalsIgnoreCase(country)) {
                search = i + 1;
                break;
            }
        }

        return search;
    }


    private int findCategoryId(ArrayList<Category> listCategory, String category) {
        //находим категорию по наименованию
        //вернем ее идентификатор
        //результат присоединиться к таблице с источниками новостей

        int search = -1;

        for (int i = 0; i < listCategory.size(); i++) {
            if (listCategory.get(i).getName().equalsIgnoreCase(category)) {
                search = i + 1;
                break;
            }
        }

        return search;
    }


    private int findJournalId(ArrayList<Journal> listJournals, String journal, int fk_country) {
        //находим редакцию по наименованию и ее стране
        //вернем ее идентификатор
        //результат присоединиться к таблице с источниками новостей

        int search = -1;

        Journal temp;

        for (int i = 0; i < listJournals.size(); i++) {
            temp = listJournals.get(i);

            // A journal matches only on both name and country, so equal names in different
            // countries stay distinct.
            if (temp.getName().equalsIgnoreCase(journal) && temp.getCountryId() == fk_country) {
                search = i + 1;
                break;
            }
        }

        return search;
    }


    private void importIndexes(SQLiteDatabase database) {
        //считывание входной информации
        String line;

        BufferedReader reader;

        //счетчик
        int j = 1;

        try {

            // Here the transaction begins before the file opens. If the asset is missing, it is
            // left open.
            database.beginTransaction();

            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("index.txt"), "UTF-8"));

            while ((line = reader.readLine()) != null) {
                // Each line is expected to hold name;symbol. A missing symbol throws an uncaught
                // index error.
                String nameAndSymbol[] = line.split(";");

                ContentValues values = new ContentValues();

                values.put("_id", j);
                values.put("name", nameAndSymbol[0]);
                values.put("symbol", nameAndSymbol[1]);

                database.insert("infonewsindex", null, values);

                j++;
            }

            database.setTransactionSuccessful();
            database.endTransaction();
            reader.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }


    private void importCities(SQLiteDatabase database) {
        //объект для получения информации из таблицы страны
        CountryAdapter countryAdapter = new CountryAdapter(context);

        //список стран
        ArrayList<Country> listCountry = countryAdapter.getAllCountries();

        //считывание входной информации
        String line;

        BufferedReader reader;

        //счетчик
        int j = 1;

        try {

            database.beginTransaction();

            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("city.txt"), "UTF-8"));

            while ((line = reader.readLine()) != null) {

                //разбиваем строку на составные части
                String cityCountry[] = line.split(";");

                //по наименованию страну находим ее идентификатор
                int fk_country = this.findCountryId(listCountry, cityCountry[1]);

                //теперь готовим данные для вставки в бд

                ContentValues values = new ContentValues();

                values.put("_id", j);

                //поместим наименование города в соответствующую колонку
                values.put("name", cityCountry[0]);

                //поместим идентификатор страны в соответствующую колонку
                values.put("fk_country", fk_country);

                database.insert("infonewscity", null, values);

                j++;
            }

            database.setTransactionSuccessful();
            database.endTransaction();
            reader.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }


    /**
     * Импорт источников новостей из файла feed.txt
     */
    private void importFeeds(SQLiteDatabase database) {
        //объекты для получения информации из таблиц
        CategoryAdapter categoryAdapter = new CategoryAdapter(context);
        JournalAdapter journalAdapter = new JournalAdapter(context);
        CountryAdapter countryAdapter = new CountryAdapter(context);

        //списки для хранения информации из таблиц
        ArrayList<Category> listCategory = categoryAdapter.getAllCategories();
        ArrayList<Journal> listJournals = journalAdapter.getAllJournals();
        ArrayList<Country> listCountry = countryAdapter.getAllCountries();

        //считывание входной информации
        String line;

        BufferedReader reader;

        //счетчик
        int j = 1;

        try {

            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("feed.txt"), "UTF-8"));

            database.beginTransaction();

            while ((line = reader.readLine()) != null) {

                //разбиваем строку на составные части
                String sourceInfo[] = line.split(";");

                //по наименованию страну находим ее идентификатор
                int fk_country = this.findCountryId(listCountry, sourceInfo[3]);

                //теперь с полученным индентификатором страны
                //нужно найти идентификатор редакции
                int fk_journal = this.findJournalId(listJournals, sourceInfo[1], fk_country);

                //по наименованию категории найдем ее идентификатор
                int fk_category = this.findCategoryId(listCategory, sourceInfo[2]);

                //теперь готовим данные для вставки в бд
                ContentValues values = new ContentValues();

                //текущий счетчик
                values.put("_id", j);

                //поместим ссылку на источник в бд
                values.put("url", sourceInfo[0]);

                //поместим id редакции в соответствующую колонку
                values.put("fk_journal", fk_journal);

                //поместим id категории в соответствующую колонку
                values.put("fk_category", fk_category);

                //поместим id страны в соответствующую колонку
                values.put("fk_country", fk_country);

                database.insert("infonewsfeed", null, values);

                j++;
            }

            database.setTransactionSuccessful();
            database.endTransaction();
            reader.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

}
