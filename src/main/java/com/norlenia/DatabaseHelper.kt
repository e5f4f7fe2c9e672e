/*
 * Stores oil-change records in one SQLite table, and its public operations are suspend functions
 * that each switch to Dispatchers.IO before touching the database. Rows become OilChangeRecord
 * objects through cursorToRecord. The record-list reads then pass their list through
 * calculateDistances, which rewrites distanceFromLast per car by mileage in memory only and never
 * writes it back to the table. getStatistics aggregates with SQL directly, and exportToJson
 * serializes the getAllRecords result. importFromJson parses JSON first, then writes inside one
 * transaction through private helpers that reuse that transaction's database handle.
 */
package com.norlenia

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.JsonSyntaxException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DatabaseHelper(context: Context) : 
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    
    companion object {
        private const val DATABASE_NAME = "oil_tracker.db"
        /**
         * SQLiteOpenHelper runs onCreate only when the database file does not yet exist; an
         * existing install sees schema changes only through onUpgrade, which is called when this
         * number is raised.
         */
        private const val DATABASE_VERSION = 1
        
        // جدول سجلات تغيير الزيت
        const val TABLE_RECORDS = "oil_records"
        
        // أعمدة الجدول
        const val COLUMN_ID = "id"
        const val COLUMN_CAR_NAME = "car_name"
        const val COLUMN_MILEAGE = "mileage"
        const val COLUMN_OIL_TYPE = "oil_type"
        const val COLUMN_OIL_BRAND = "oil_brand"
        const val COLUMN_CHANGE_DATE = "change_date"
        const val COLUMN_NEXT_CHANGE_DATE = "next_change_date"
        const val COLUMN_COST = "cost"
        const val COLUMN_SERVICE_LOCATION = "service_location"
        const val COLUMN_NOTES = "notes"
        const val COLUMN_DISTANCE_FROM_LAST = "distance_from_last"
        const val COLUMN_CREATED_AT = "created_at"
        const val COLUMN_UPDATED_AT = "updated_at"
    }
    
    /**
     * id is a TEXT primary key supplied by the caller, so a second row with the same id is
     * rejected. The CURRENT_TIMESTAMP defaults apply only when a column is omitted; every insert
     * path here sets both timestamps itself from getCurrentDateTime.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val createTableQuery = """
            CREATE TABLE $TABLE_RECORDS (
                $COLUMN_ID TEXT PRIMARY KEY,
                $COLUMN_CAR_NAME TEXT NOT NULL,
                $COLUMN_MILEAGE INTEGER NOT NULL,
                $COLUMN_OIL_TYPE TEXT NOT NULL,
                $COLUMN_OIL_BRAND TEXT,
                $COLUMN_CHANGE_DATE TEXT NOT NULL,
                $COLUMN_NEXT_CHANGE_DATE TEXT,
                $COLUMN_COST REAL DEFAULT 0,
                $COLUMN_SERVICE_LOCATION TEXT,
                $COLUMN_NOTES TEXT,
                $COLUMN_DISTANCE_FROM_LAST INTEGER DEFAULT 0,
                $COLUMN_CREATED_AT TEXT DEFAULT CURRENT_TIMESTAMP,
                $COLUMN_UPDATED_AT TEXT DEFAULT CURRENT_TIMESTAMP
            )
        """.trimIndent()
        
        // The table must exist before the index statements below run. Those indexes back the
        // car_name filter in getRecordsForCar, the distinct name listing, and the change_date and
        // mileage columns used in ORDER BY clauses.
        db.execSQL(createTableQuery)
        
        // إنشاء فهارس
        db.execSQL("CREATE INDEX idx_car_name ON $TABLE_RECORDS($COLUMN_CAR_NAME)")
        db.execSQL("CREATE INDEX idx_change_date ON $TABLE_RECORDS($COLUMN_CHANGE_DATE)")
        db.execSQL("CREATE INDEX idx_mileage ON $TABLE_RECORDS($COLUMN_MILEAGE)")
    }
    
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // لا توجد ترقيات للجدول حاليًا
    }
    
    /**
     * إضافة سجل جديد
     */
    suspend fun insertRecord(record: OilChangeRecord): Long = withContext(Dispatchers.IO) {
        // Copies every stored field of the record, including its own id, and stamps created_at and
        // updated_at with the current local time.
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_ID, record.id)
            put(COLUMN_CAR_NAME, record.carName)
            put(COLUMN_MILEAGE, record.mileage)
            put(COLUMN_OIL_TYPE, record.oilType)
            put(COLUMN_OIL_BRAND, record.oilBrand)
            put(COLUMN_CHANGE_DATE, record.changeDate)
            put(COLUMN_NEXT_CHANGE_DATE, record.nextChangeDate)
            put(COLUMN_COST, record.cost)
            put(COLUMN_SERVICE_LOCATION, record.serviceLocation)
            put(COLUMN_NOTES, record.notes)
            put(COLUMN_DISTANCE_FROM_LAST, record.distanceFromLast)
            put(COLUMN_CREATED_AT, getCurrentDateTime())
            put(COLUMN_UPDATED_AT, getCurrentDateTime())
        }
        
        // SQLiteDatabase.insert returns the SQLite row id, not the record's text id, and returns
        // -1 instead of throwing when the insert fails, for example when the id already exists.
        return@withContext db.insert(TABLE_RECORDS, null, values)
    }
    
    /**
     * تحديث سجل موجود
     */
    suspend fun updateRecord(record: OilChangeRecord): Int = withContext(Dispatchers.IO) {
        // id is used only in the WHERE clause and created_at is not put, so both keep their stored
        // values; only updated_at is refreshed.
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_CAR_NAME, record.carName)
            put(COLUMN_MILEAGE, record.mileage)
            put(COLUMN_OIL_TYPE, record.oilType)
            put(COLUMN_OIL_BRAND, record.oilBrand)
            put(COLUMN_CHANGE_DATE, record.changeDate)
            put(COLUMN_NEXT_CHANGE_DATE, record.nextChangeDate)
            put(COLUMN_COST, record.cost)
            put(COLUMN_SERVICE_LOCATION, record.serviceLocation)
            put(COLUMN_NOTES, record.notes)
            put(COLUMN_DISTANCE_FROM_LAST, record.distanceFromLast)
            put(COLUMN_UPDATED_AT, getCurrentDateTime())
        }
        
        // Returns the number of rows changed, so 0 means no row had this id.
        return@withContext db.update(TABLE_RECORDS, values, "$COLUMN_ID = ?", arrayOf(record.id))
    }
    
    /**
     * حذف سجل
     */
    suspend fun deleteRecord(id: String): Int = withContext(Dispatchers.IO) {
        val db = writableDatabase
        // Returns 1 for a matching id and 0 otherwise, since id is the primary key.
        return@withContext db.delete(TABLE_RECORDS, "$COLUMN_ID = ?", arrayOf(id))
    }
    
    /**
     * حذف جميع السجلات
     */
    suspend fun deleteAllRecords(): Int = withContext(Dispatchers.IO) {
        val db = writableDatabase
        // A null where clause deletes every row of the table.
        return@withContext db.delete(TABLE_RECORDS, null, null)
    }
    
    /**
     * الحصول على جميع السجلات
     */
    suspend fun getAllRecords(): List<OilChangeRecord> = withContext(Dispatchers.IO) {
        val records = mutableListOf<OilChangeRecord>()
        val db = readableDatabase
        
        // change_date is TEXT, so the DESC ordering compares strings; mileage DESC orders records
        // that share the same date string.
        val cursor = db.query(
            TABLE_RECORDS,
            null,
            null,
            null,
            null,
            null,
            "$COLUMN_CHANGE_DATE DESC, $COLUMN_MILEAGE DESC"
        )
        
        cursor.use {
            while (it.moveToNext()) {
                records.add(cursorToRecord(it))
            }
        }
        
        // حساب المسافة بين التغييرات
        calculateDistances(records)
        
        // The returned distanceFromLast values are those recomputed among the records in this
        // list, except each car's lowest-mileage record, which keeps its stored value.
        return@withContext records
    }
    
    /**
     * الحصول على سجلات لسيارة معينة
     */
    suspend fun getRecordsForCar(carName: String): List<OilChangeRecord> = withContext(Dispatchers.IO) {
        val records = mutableListOf<OilChangeRecord>()
        val db = readableDatabase
        
        // Exact, case-sensitive match on car_name under SQLite's default collation; results run
        // from highest mileage down.
        val cursor = db.query(
            TABLE_RECORDS,
            null,
            "$COLUMN_CAR_NAME = ?",
            arrayOf(carName),
            null,
            null,
            "$COLUMN_MILEAGE DESC"
        )
        
        cursor.use {
            while (it.moveToNext()) {
                records.add(cursorToRecord(it))
            }
        }
        
        // حساب المسافة بين التغييرات
        calculateDistances(records)
        
        return@withContext records
    }
    
    /**
     * الحصول على سجل بواسطة ID
     */
    suspend fun getRecord(id: String): OilChangeRecord? = withContext(Dispatchers.IO) {
        val db = readableDatabase
        
        val cursor = db.query(
            TABLE_RECORDS,
            null,
            "$COLUMN_ID = ?",
            arrayOf(id),
            null,
            null,
            null
        )
        
        // Unlike the list queries, this path skips calculateDistances, so distanceFromLast is the
        // value stored in the column.
        cursor.use {
            return@withContext if (it.moveToFirst()) {
                cursorToRecord(it)
            } else {
                null
            }
        }
    }
    
    /**
     * الحصول على قائمة السيارات الفريدة
     */
    suspend fun getDistinctCarNames(): List<String> = withContext(Dispatchers.IO) {
        val carNames = mutableListOf<String>()
        val db = readableDatabase
        
        // Arguments are, in order, the distinct flag, table, columns, selection, selection args,
        // groupBy, having, orderBy and limit, so each name comes back once, sorted by car_name
        // ascending.
        val cursor = db.query(
            true,
            TABLE_RECORDS,
            arrayOf(COLUMN_CAR_NAME),
            null,
            null,
            null,
            null,
            COLUMN_CAR_NAME,
            null
        )
        
        cursor.use {
            while (it.moveToNext()) {
                // car_name is NOT NULL in the schema, so getString(0) yields a non-null name here.
                carNames.add(it.getString(0))
            }
        }
        
        return@withContext carNames
    }
    
    /**
     * البحث في السجلات
     */
    suspend fun searchRecords(query: String): List<OilChangeRecord> = withContext(Dispatchers.IO) {
        val records = mutableListOf<OilChangeRecord>()
        val db = readableDatabase
        
        // The query is wrapped in % on both sides, so it matches anywhere in the text, and any %
        // or _ typed by the user keeps its LIKE wildcard meaning. An empty query becomes %% and
        // matches every row, because car_name and oil_type are NOT NULL.
        val searchQuery = "%$query%"
        // SQLite LIKE ignores case only for ASCII letters by default; oil_brand is not among the
        // four searched columns.
        val selection = """
            $COLUMN_CAR_NAME LIKE ? OR 
            $COLUMN_OIL_TYPE LIKE ? OR 
            $COLUMN_NOTES LIKE ? OR 
            $COLUMN_SERVICE_LOCATION LIKE ?
        """.trimIndent()
        
        val selectionArgs = arrayOf(searchQuery, searchQuery, searchQuery, searchQuery)
        
        val cursor = db.query(
            TABLE_RECORDS,
            null,
            selection,
            selectionArgs,
            null,
            null,
            "$COLUMN_CHANGE_DATE DESC"
        )
        
        cursor.use {
            while (it.moveToNext()) {
                records.add(cursorToRecord(it))
            }
        }
        
        // Distances are computed only among the matched records. If a car has changes at 10000,
        // 15000 and 21000 but only 10000 and 21000 match, the 21000 record gets 11000.
        calculateDistances(records)
        
        return@withContext records
    }
    
    /**
     * الحصول على إحصائيات عامة
     */
    suspend fun getStatistics(): DatabaseStatistics = withContext(Dispatchers.IO) {
        // Runs four separate aggregate queries on the stored columns, not on the in-memory
        // distances produced by calculateDistances.
        val db = readableDatabase
        
        var totalRecords = 0
        var totalCost = 0.0
        var totalCars = 0
        var avgDistance = 0
        
        // عدد السجلات
        val countCursor = db.rawQuery("SELECT COUNT(*) FROM $TABLE_RECORDS", null)
        countCursor.use {
            if (it.moveToFirst()) {
                totalRecords = it.getInt(0)
            }
        }
        
        // إجمالي التكلفة
        val costCursor = db.rawQuery("SELECT SUM($COLUMN_COST) FROM $TABLE_RECORDS", null)
        costCursor.use {
            if (it.moveToFirst()) {
                totalCost = it.getDouble(0)
            }
        }
        
        // عدد السيارات الفريدة
        val carsCursor = db.rawQuery("SELECT COUNT(DISTINCT $COLUMN_CAR_NAME) FROM $TABLE_RECORDS", null)
        carsCursor.use {
            if (it.moveToFirst()) {
                totalCars = it.getInt(0)
            }
        }
        
        // متوسط المسافة بين التغييرات
        val avgCursor = db.rawQuery(
            "SELECT AVG($COLUMN_DISTANCE_FROM_LAST) FROM $TABLE_RECORDS WHERE $COLUMN_DISTANCE_FROM_LAST > 0",
            null
        )
        // Only rows whose stored distance is above 0 count, so records saved with the default 0 do
        // not lower the average.
        avgCursor.use {
            if (it.moveToFirst()) {
                // toInt truncates toward zero, so an average of 5500.8 becomes 5500.
                avgDistance = it.getDouble(0).toInt()
            }
        }
        
        return@withContext DatabaseStatistics(
            totalRecords = totalRecords,
            totalCost = totalCost,
            totalCars = totalCars,
            averageDistance = avgDistance
        )
    }
    
    /**
     * تصدير جميع البيانات إلى JSON
     */
    suspend fun exportToJson(): String = withContext(Dispatchers.IO) {
        // getAllRecords is itself a suspend call on Dispatchers.IO, so the export holds the
        // recomputed distanceFromLast values in change_date order.
        val records = getAllRecords()
        return@withContext records.toJson()
    }
    
    /**
     * استيراد البيانات من JSON
     * ملاحظة: ما لم يُطلب replaceExisting لا يحذف البيانات القديمة، يضيف فقط السجلات الجديدة ويتخطى المكررة
     */
    suspend fun importFromJson(json: String, replaceExisting: Boolean = false): ImportResult = withContext(Dispatchers.IO) {
        val db = writableDatabase
        
        try {
            // Parsing happens before the transaction opens, so malformed JSON returns through the
            // JsonSyntaxException branch without touching the table.
            val records = json.toOilChangeRecords()
            var imported = 0
            var skipped = 0
            var invalid = 0
            
            // استخدام Transaction
            db.beginTransaction()
            
            // Everything from the optional delete to the last insert belongs to one transaction,
            // so it is committed together or rolled back together.
            try {
                // إذا طُلب استبدال الكل
                if (replaceExisting) {
                    // With replaceExisting, the old rows are removed inside the transaction, so
                    // they come back if the import ends without setTransactionSuccessful.
                    db.delete(TABLE_RECORDS, null, null)
                }
                
                // إضافة السجلات
                for (record in records) {
                    // التحقق من صحة السجل
                    if (!record.isValidForImport()) {
                        // Invalid records are counted and passed over; the validity rule itself is
                        // isValidForImport.
                        invalid++
                        continue
                    }
                    
                    // التحقق من التكرار
                    val existing = getRecordWithinTransaction(db, record.id)
                    // The lookup runs on the same handle, so a record inserted earlier in this
                    // loop is seen. With replaceExisting, only ids repeated within the JSON itself
                    // can be skipped here.
                    if (existing != null) {
                        // تجاوز السجل المكرر
                        skipped++
                        continue
                    }
                    
                    // إضافة السجل الجديد
                    insertRecordWithinTransaction(db, record)
                    // The counts after the loop decide the outcome. 3 invalid records fail and
                    // roll back, while 2 invalid plus 1 duplicate still commits as a success with
                    // 0 imported. An empty list gives 0, 0, 0 and also succeeds.
                    imported++
                }
                
                // إرجاع خطأ إذا كانت جميع السجلات غير صالحة
                if (imported == 0 && invalid > 0 && skipped == 0) {
                    // فشل الاستيراد - تُلغى المعاملة في finally دون حفظ أي تغيير
                    return@withContext ImportResult(
                        success = false,
                        error = "جميع السجلات غير صالحة ($invalid سجل). لم يتم استيراد أي شيء."
                    )
                }
                
                // نجح الاستيراد
                db.setTransactionSuccessful()
                
                // The summary starts with the import count and appends the skipped and invalid
                // notes only when nonzero. For example, 5 imported, 0 skipped and 2 invalid gives
                // 5 followed by the invalid note alone.
                val summaryMessage = buildString {
                    append("$imported")
                    if (skipped > 0) append(" (تخطي $skipped مكرر)")
                    if (invalid > 0) append(" (تجاهل $invalid غير صالح)")
                }
                
                return@withContext ImportResult(
                    success = true,
                    recordsImported = imported,
                    recordsSkipped = skipped,
                    summary = summaryMessage
                )
                
            } finally {
                // endTransaction runs on every exit, including the early returns. It commits only
                // when setTransactionSuccessful was called; otherwise it rolls back.
                db.endTransaction()
            }
            
        } catch (e: JsonSyntaxException) {
            // This catch must come before the general Exception catch, because JsonSyntaxException
            // is a subclass of Exception and the first matching catch wins.
            return@withContext ImportResult(
                success = false,
                error = "الملف غير صالح أو تالف (تنسيق JSON غير صحيح)"
            )
        } catch (e: Exception) {
            // Any other failure, such as a database error thrown during the transaction, is
            // reported with the exception's message, which may be null. The finally block has
            // already rolled the transaction back by then.
            return@withContext ImportResult(
                success = false,
                error = e.message
            )
        }
    }
    
    /**
     * الحصول على سجل داخل Transaction (نسخة خاصة)
     */
    private fun getRecordWithinTransaction(db: SQLiteDatabase, id: String): OilChangeRecord? {
        // Takes the handle from importFromJson instead of reading writableDatabase, and is not
        // suspend, so it can run inside the loop on the connection that holds the open
        // transaction.
        val cursor = db.query(
            TABLE_RECORDS,
            null,
            "$COLUMN_ID = ?",
            arrayOf(id),
            null,
            null,
            null
        )
        
        cursor.use {
            return if (it.moveToFirst()) {
                cursorToRecord(it)
            } else {
                null
            }
        }
    }
    
    /**
     * إضافة سجل داخل Transaction (نسخة خاصة)
     */
    private fun insertRecordWithinTransaction(db: SQLiteDatabase, record: OilChangeRecord): Long {
        // Same column mapping as insertRecord. Both timestamps are the import time, because
        // cursorToRecord never reads created_at or updated_at into the record.
        val values = ContentValues().apply {
            put(COLUMN_ID, record.id)
            put(COLUMN_CAR_NAME, record.carName)
            put(COLUMN_MILEAGE, record.mileage)
            put(COLUMN_OIL_TYPE, record.oilType)
            put(COLUMN_OIL_BRAND, record.oilBrand)
            put(COLUMN_CHANGE_DATE, record.changeDate)
            put(COLUMN_NEXT_CHANGE_DATE, record.nextChangeDate)
            put(COLUMN_COST, record.cost)
            put(COLUMN_SERVICE_LOCATION, record.serviceLocation)
            put(COLUMN_NOTES, record.notes)
            put(COLUMN_DISTANCE_FROM_LAST, record.distanceFromLast)
            put(COLUMN_CREATED_AT, getCurrentDateTime())
            put(COLUMN_UPDATED_AT, getCurrentDateTime())
        }
        
        return db.insert(TABLE_RECORDS, null, values)
    }
    
    /**
     * تحويل Cursor إلى OilChangeRecord
     */
    private fun cursorToRecord(cursor: Cursor): OilChangeRecord {
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so callers
        // must select all columns; every caller here passes a null projection. NULL in the four
        // optional text columns comes back as an empty string.
        return OilChangeRecord(
            id = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID)),
            carName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CAR_NAME)),
            mileage = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MILEAGE)),
            oilType = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_OIL_TYPE)),
            oilBrand = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_OIL_BRAND)) ?: "",
            changeDate = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CHANGE_DATE)),
            nextChangeDate = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NEXT_CHANGE_DATE)) ?: "",
            cost = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_COST)),
            serviceLocation = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SERVICE_LOCATION)) ?: "",
            notes = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NOTES)) ?: "",
            distanceFromLast = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DISTANCE_FROM_LAST))
        )
    }
    
    /**
     * حساب المسافة بين التغييرات
     */
    private fun calculateDistances(records: List<OilChangeRecord>) {
        // Groups by exact carName and sorts each group by mileage ascending. Each record after the
        // first gets its mileage minus the previous one, so 10000, 15000 and 21000 give 5000 and
        // 6000. The lowest-mileage record keeps the value read from the table, and equal mileages
        // give 0.
        val recordsByCar = records.groupBy { it.carName }
        
        recordsByCar.forEach { (_, carRecords) ->
            val sortedRecords = carRecords.sortedBy { it.mileage }
            
            for (i in 1 until sortedRecords.size) {
                val current = sortedRecords[i]
                val previous = sortedRecords[i - 1]
                val distance = current.mileage - previous.mileage
                
                // تحديث المسافة في السجل
                val index = records.indexOfFirst { it.id == current.id }
                // The record objects in the list are changed in place, and the lookup by id finds
                // the single matching entry because ids are primary keys.
                if (index >= 0) {
                    records[index].distanceFromLast = distance
                }
            }
        }
    }
    
    private fun getCurrentDateTime(): String {
        // A new formatter per call means no SimpleDateFormat instance is shared across the IO
        // threads. The pattern gives year-month-day and 24-hour time in the device's default time
        // zone.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return formatter.format(Date())
    }
}
