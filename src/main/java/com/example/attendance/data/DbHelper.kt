/*
 * Stores one profile, per-day attendance records, and swap, debt and expense records in an SQLite
 * database, and turns the profile and attendance data into a JSON backup and back. Every single
 * save is an insert-with-replace keyed on the table's primary key. Bulk saves wrap those inserts
 * in one transaction. Readers map cursor rows back to model objects through small cursor helpers.
 * onCreate builds the current schema at once, while onUpgrade adds columns step by step for older
 * databases, so several readers accept columns that may be absent. exportJson and importJson reuse
 * the same profile and attendance methods as the rest of the class.
 */
package com.example.attendance.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONObject

/**
 * Schema version 6 is passed to SQLiteOpenHelper, so a database stored with a lower version goes
 * through onUpgrade before first use, and a new install runs only onCreate.
 */
class DbHelper(context: Context) : SQLiteOpenHelper(context, "attendance.db", null, 6) {
    override fun onCreate(db: SQLiteDatabase) {
        // The profile table is meant to hold one row: saveProfile always writes id 1 and
        // getProfile only reads id 1.
        db.execSQL("CREATE TABLE profile(id INTEGER PRIMARY KEY, name TEXT, station TEXT, is_regular INTEGER, has_social INTEGER, shift_type TEXT, start_date TEXT, start_date_b TEXT, birthday TEXT)")
        // date is the primary key, so there is at most one attendance row per date string, and a
        // later save for the same date replaces the earlier row.
        db.execSQL("CREATE TABLE attendance(date TEXT PRIMARY KEY, shift TEXT, is_overtime INTEGER, station TEXT, hours REAL DEFAULT 0, note TEXT DEFAULT '', amount REAL DEFAULT 0, status TEXT DEFAULT 'pending', settle_date TEXT DEFAULT '', leave_type TEXT DEFAULT '')")
        // A fresh database gets the three secondary tables with all their current columns here, so
        // none of the ALTER steps in onUpgrade are needed for it.
        createNewTables(db)
    }

    /**
     * Each block runs when the stored version predates it, so an old database replays every later
     * step in order. For example, oldVersion 3 runs the blocks for 4, 5 and 6. Any exception
     * inside a block is swallowed, so the upgrade goes on to the next step.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            try {
                db.execSQL("ALTER TABLE profile ADD COLUMN start_date_b TEXT")
                db.execSQL("ALTER TABLE profile ADD COLUMN birthday TEXT")
            } catch (e: Exception) { }
        }
        if (oldVersion < 3) {
            try {
                db.execSQL("ALTER TABLE attendance ADD COLUMN hours REAL DEFAULT 0")
                db.execSQL("ALTER TABLE attendance ADD COLUMN note TEXT DEFAULT ''")
            } catch (e: Exception) { }
            // Creates the swap, debt and expense tables for databases from before version 3.
            // CREATE TABLE IF NOT EXISTS leaves tables that already exist untouched.
            createNewTables(db)
        }
        if (oldVersion < 4) {
            // When expense_records was just created by createNewTables in the version-3 step, it
            // already has these three columns. The ALTERs then throw and the catch ignores it.
            try {
                db.execSQL("ALTER TABLE expense_records ADD COLUMN start_point TEXT")
                db.execSQL("ALTER TABLE expense_records ADD COLUMN end_point TEXT")
                db.execSQL("ALTER TABLE expense_records ADD COLUMN price REAL")
            } catch (e: Exception) { }
        }
        if (oldVersion < 5) {
            try {
                db.execSQL("ALTER TABLE attendance ADD COLUMN amount REAL DEFAULT 0")
                db.execSQL("ALTER TABLE attendance ADD COLUMN status TEXT DEFAULT 'pending'")
                db.execSQL("ALTER TABLE attendance ADD COLUMN settle_date TEXT DEFAULT ''")
                // Existing rows with this shift literal are marked settled when the status column
                // is added. Every other existing row gets the column default 'pending'.
                db.execSQL("UPDATE attendance SET status='settled' WHERE shift='替班'")
            } catch (e: Exception) { }
        }
        if (oldVersion < 6) {
            try {
                db.execSQL("ALTER TABLE attendance ADD COLUMN leave_type TEXT DEFAULT ''")
            } catch (e: Exception) { }
        }
    }

    /**
     * Used by both onCreate and onUpgrade. Because of IF NOT EXISTS, a second call does nothing.
     */
    private fun createNewTables(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS swap_records(id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, shift TEXT, from_name TEXT, to_name TEXT, status TEXT, created_at TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS debt_records(id INTEGER PRIMARY KEY, debtor_name TEXT, amount REAL, date TEXT, expected_settle_date TEXT, status TEXT, settle_date TEXT, note TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS expense_records(id INTEGER PRIMARY KEY, amount REAL, note TEXT, date TEXT, image_path TEXT, ocr_text TEXT, status TEXT, settle_date TEXT, start_point TEXT, end_point TEXT, price REAL)")
    }

    fun saveProfile(p: Profile) {
        // The fixed id 1 with CONFLICT_REPLACE overwrites the single profile row instead of adding
        // another. Booleans are stored as 1 or 0 and read back by toProfile as "== 1".
        writableDatabase.insertWithOnConflict("profile", null, ContentValues().apply {
            put("id", 1); put("name", p.name); put("station", p.fixedStation); put("is_regular", if (p.isRegular) 1 else 0); put("has_social", if (p.hasSocialSecurity) 1 else 0); put("shift_type", p.shiftType); put("start_date", p.startDate); put("start_date_b", p.startDateB); put("birthday", p.birthday)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getProfile(): Profile? {
        return readableDatabase.rawQuery("SELECT * FROM profile WHERE id=1", null).use { c ->
            if (c.moveToFirst()) c.toProfile() else null
        }
    }

    fun saveRecord(r: AttendanceRecord) {
        // CONFLICT_REPLACE on the date key replaces the whole row, so every column comes from r
        // and none keeps its old stored value.
        writableDatabase.insertWithOnConflict("attendance", null, ContentValues().apply {
            put("date", r.date); put("shift", r.shift); put("is_overtime", if (r.isOvertime) 1 else 0); put("station", r.station); put("hours", r.hours); put("note", r.note); put("amount", r.amount); put("status", r.status); put("settle_date", r.settleDate); put("leave_type", r.leaveType)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun setReplaceStatus(date: String, status: String, settleDate: String) {
        // Changes only status and settle_date, and only on the row for this date whose shift is
        // the same literal that the version-5 upgrade marks settled. A date with any other shift,
        // or no row at all, is left alone and nothing is reported.
        writableDatabase.update("attendance", ContentValues().apply {
            put("status", status); put("settle_date", settleDate)
        }, "date=? AND shift=?", arrayOf(date, "替班"))
    }

    fun deleteRecord(date: String) {
        writableDatabase.delete("attendance", "date=?", arrayOf(date))
    }

    fun getRecord(date: String): AttendanceRecord? {
        return readableDatabase.rawQuery("SELECT * FROM attendance WHERE date=?", arrayOf(date)).use {
            if (it.moveToFirst()) it.toAttendanceRecord() else null
        }
    }

    fun getRecordsByMonth(year: Int, month: Int): List<AttendanceRecord> {
        // Month is zero-padded, so month 3 gives the pattern "<year>-03-%". This only matches
        // dates stored with a dash-separated, zero-padded month.
        val prefix = String.format("%d-%02d", year, month)
        return mutableListOf<AttendanceRecord>().apply {
            // No ORDER BY here, so rows come back in whatever order SQLite returns them. This
            // differs from getAllRecords.
            readableDatabase.rawQuery("SELECT * FROM attendance WHERE date LIKE ?", arrayOf("$prefix-%")).use { while (it.moveToNext()) add(it.toAttendanceRecord()) }
        }
    }

    fun getAllRecords(): List<AttendanceRecord> {
        return mutableListOf<AttendanceRecord>().apply {
            readableDatabase.rawQuery("SELECT * FROM attendance ORDER BY date ASC", null).use { while (it.moveToNext()) add(it.toAttendanceRecord()) }
        }
    }

    fun clearAttendance() {
        // Deletes every attendance row. importJson calls this before it reloads records from a
        // backup.
        writableDatabase.delete("attendance", null, null)
    }

    /**
     * Uses the same column mapping as saveRecord, but inside one transaction. If any insert
     * throws, setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
     */
    fun saveRecords(list: List<AttendanceRecord>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            for (r in list) {
                db.insertWithOnConflict("attendance", null, ContentValues().apply {
                    put("date", r.date); put("shift", r.shift); put("is_overtime", if (r.isOvertime) 1 else 0); put("station", r.station); put("hours", r.hours); put("note", r.note); put("amount", r.amount); put("status", r.status); put("settle_date", r.settleDate); put("leave_type", r.leaveType)
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    fun saveSwaps(list: List<SwapRecord>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            for (s in list) {
                db.insertWithOnConflict("swap_records", null, ContentValues().apply {
                    // The caller's id is written explicitly, so an existing swap with the same id
                    // is replaced instead of a new autoincrement row being created.
                    put("id", s.id); put("date", s.date); put("shift", s.shift); put("from_name", s.fromName); put("to_name", s.toName); put("status", s.status); put("created_at", s.createdAt)
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    fun getAllSwaps(): List<SwapRecord> {
        return mutableListOf<SwapRecord>().apply {
            readableDatabase.rawQuery("SELECT * FROM swap_records ORDER BY date DESC", null).use {
                while (it.moveToNext()) {
                    add(SwapRecord(
                        id = it.getLong(it.getColumnIndexOrThrow("id")),
                        date = it.getString(it.getColumnIndexOrThrow("date")),
                        shift = it.getString(it.getColumnIndexOrThrow("shift")),
                        fromName = it.getString(it.getColumnIndexOrThrow("from_name")),
                        toName = it.getString(it.getColumnIndexOrThrow("to_name")),
                        status = it.getString(it.getColumnIndexOrThrow("status")),
                        createdAt = it.getString(it.getColumnIndexOrThrow("created_at"))
                    ))
                }
            }
        }
    }

    fun getSwapByDate(date: String): SwapRecord? {
        // With several swaps on the same date, ordering by id descending and limiting to one
        // returns the one with the highest id.
        return readableDatabase.rawQuery("SELECT * FROM swap_records WHERE date=? ORDER BY id DESC LIMIT 1", arrayOf(date)).use {
            if (it.moveToFirst()) SwapRecord(
                id = it.getLong(it.getColumnIndexOrThrow("id")),
                date = it.getString(it.getColumnIndexOrThrow("date")),
                shift = it.getString(it.getColumnIndexOrThrow("shift")),
                fromName = it.getString(it.getColumnIndexOrThrow("from_name")),
                toName = it.getString(it.getColumnIndexOrThrow("to_name")),
                status = it.getString(it.getColumnIndexOrThrow("status")),
                createdAt = it.getString(it.getColumnIndexOrThrow("created_at"))
            ) else null
        }
    }

    fun clearSwaps() {
        writableDatabase.delete("swap_records", null, null)
    }

    fun saveDebt(d: DebtRecord) {
        writableDatabase.insertWithOnConflict("debt_records", null, ContentValues().apply {
            put("id", d.id); put("debtor_name", d.debtorName); put("amount", d.amount); put("date", d.date); put("expected_settle_date", d.expectedSettleDate); put("status", d.status); put("settle_date", d.settleDate); put("note", d.note)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * saveDebt fetches writableDatabase again. SQLiteOpenHelper hands back the same open database
     * object, so each insert joins this transaction and commits or rolls back with it.
     */
    fun saveDebts(list: List<DebtRecord>) {
        val db = writableDatabase
        db.beginTransaction()
        try { for (d in list) saveDebt(d); db.setTransactionSuccessful() } finally { db.endTransaction() }
    }

    fun getAllDebts(status: String? = null): List<DebtRecord> {
        // A null, empty or "all" status means no filter, and every debt is returned newest date
        // first. Any other value, such as "pending", becomes a bound status=? argument.
        val filter = !status.isNullOrEmpty() && status != "all"
        val sql = if (filter) "SELECT * FROM debt_records WHERE status=? ORDER BY date DESC" else "SELECT * FROM debt_records ORDER BY date DESC"
        // The non-null assertion holds because filter is only true when status is non-empty.
        val args = if (filter) arrayOf(status!!) else null
        return mutableListOf<DebtRecord>().apply {
            readableDatabase.rawQuery(sql, args).use {
                while (it.moveToNext()) {
                    add(DebtRecord(
                        id = it.getLong(it.getColumnIndexOrThrow("id")),
                        debtorName = it.getString(it.getColumnIndexOrThrow("debtor_name")),
                        amount = it.getDouble(it.getColumnIndexOrThrow("amount")),
                        date = it.getString(it.getColumnIndexOrThrow("date")),
                        expectedSettleDate = it.getString(it.getColumnIndexOrThrow("expected_settle_date")),
                        status = it.getString(it.getColumnIndexOrThrow("status")),
                        settleDate = it.getString(it.getColumnIndexOrThrow("settle_date")),
                        note = it.getString(it.getColumnIndexOrThrow("note"))
                    ))
                }
            }
        }
    }

    fun deleteDebt(id: Long) {
        // Ids are bound as text. SQLite's column affinity compares the value numerically against
        // the INTEGER key.
        writableDatabase.delete("debt_records", "id=?", arrayOf(id.toString()))
    }

    fun clearDebts() {
        writableDatabase.delete("debt_records", null, null)
    }

    fun saveExpense(e: ExpenseRecord) {
        writableDatabase.insertWithOnConflict("expense_records", null, ContentValues().apply {
            put("id", e.id); put("amount", e.amount); put("note", e.note); put("date", e.date); put("image_path", e.imagePath); put("ocr_text", e.ocrText); put("status", e.status); put("settle_date", e.settleDate); put("start_point", e.startPoint); put("end_point", e.endPoint)
            // Writes SQL NULL explicitly when there is no price. Because the row is replaced, this
            // clears any price an earlier save had stored.
            if (e.price != null) put("price", e.price) else putNull("price")
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun saveExpenses(list: List<ExpenseRecord>) {
        val db = writableDatabase
        db.beginTransaction()
        // As in saveDebts, each saveExpense call joins this one transaction on the shared database
        // object.
        try { for (e in list) saveExpense(e); db.setTransactionSuccessful() } finally { db.endTransaction() }
    }

    fun getAllExpenses(month: String? = null, status: String? = null): List<ExpenseRecord> {
        val conditions = mutableListOf<String>()
        val args = mutableListOf<String>()
        // A month value M is matched as the pattern "M-%", so it is expected to be the leading
        // part of the stored date, up to the month.
        if (!month.isNullOrEmpty()) { conditions.add("date LIKE ?"); args.add("$month-%") }
        if (!status.isNullOrEmpty() && status != "all") { conditions.add("status=?"); args.add(status) }
        // Conditions are joined with AND. With neither filter the WHERE clause is empty, and args
        // is an empty array, which rawQuery accepts.
        val where = if (conditions.isEmpty()) "" else "WHERE ${conditions.joinToString(" AND ")}"
        return mutableListOf<ExpenseRecord>().apply {
            readableDatabase.rawQuery("SELECT * FROM expense_records $where ORDER BY date DESC", args.toTypedArray()).use {
                while (it.moveToNext()) {
                    add(ExpenseRecord(
                        id = it.getLong(it.getColumnIndexOrThrow("id")),
                        amount = it.getDouble(it.getColumnIndexOrThrow("amount")),
                        note = it.getString(it.getColumnIndexOrThrow("note")),
                        date = it.getString(it.getColumnIndexOrThrow("date")),
                        imagePath = it.getString(it.getColumnIndexOrThrow("image_path")),
                        ocrText = it.getString(it.getColumnIndexOrThrow("ocr_text")),
                        startPoint = it.getColumnIndex("start_point").let { i -> if (i >= 0) it.getString(i) ?: "" else "" },
                        endPoint = it.getColumnIndex("end_point").let { i -> if (i >= 0) it.getString(i) ?: "" else "" },
                        price = it.getColumnIndex("price").let { i -> if (i >= 0 && !it.isNull(i)) it.getDouble(i) else null },
                        status = it.getString(it.getColumnIndexOrThrow("status")),
                        settleDate = it.getString(it.getColumnIndexOrThrow("settle_date"))
                    ))
                }
            }
        }
    }

    fun deleteExpense(id: Long) {
        writableDatabase.delete("expense_records", "id=?", arrayOf(id.toString()))
    }

    fun clearExpenses() {
        writableDatabase.delete("expense_records", null, null)
    }

    /**
     * Only the profile and the date, shift, overtime, station, hours and note of each record are
     * written. Swaps, debts, expenses and the settlement fields of attendance are not part of the
     * backup.
     */
    fun exportJson(): String {
        val prof = getProfile()
        val recs = getAllRecords()
        return buildString {
            append("{\"app\":\"打个卡吧\",\"version\":1,")
            // With no stored profile the key is left out entirely, and "records" follows directly
            // after the header fields.
            if (prof != null) {
                append("\"profile\":{")
                append("\"name\":${jsonStr(prof.name)},")
                append("\"station\":${jsonStr(prof.fixedStation)},")
                append("\"isRegular\":${prof.isRegular},")
                append("\"hasSocialSecurity\":${prof.hasSocialSecurity},")
                append("\"shiftType\":${jsonStr(prof.shiftType)},")
                append("\"startDate\":${jsonStr(prof.startDate)},")
                append("\"startDateB\":${jsonStr(prof.startDateB)},")
                append("\"birthday\":${jsonStr(prof.birthday)}")
                append("},")
            }
            append("\"records\":[")
            recs.forEachIndexed { i, r ->
                if (i > 0) append(",")
                append("{")
                append("\"date\":${jsonStr(r.date)},")
                append("\"shift\":${jsonStr(r.shift)},")
                append("\"isOvertime\":${r.isOvertime},")
                append("\"station\":${jsonStr(r.station)},")
                // Written as a bare number through Kotlin's Double toString. 8.0 becomes 8.0,
                // which JSONObject can parse back as a number.
                append("\"hours\":${r.hours},")
                append("\"note\":${jsonStr(r.note)}")
                append("}")
            }
            append("]}")
        }
    }

    /**
     * Returns null on success, and otherwise a message for the user. Parse and read errors from
     * org.json are caught and turned into a message that includes the exception text.
     */
    fun importJson(json: String): String? {
        // One transaction covers the whole import, so a failure partway through rolls back the
        // profile, the wipe and any rows already written, and the old data stays as it was.
        val db = writableDatabase
        db.beginTransaction()
        return try {
            val root = JSONObject(json)
            // A present profile object replaces the stored profile. Missing keys fall back to the
            // defaults shown, including a default shift type.
            root.optJSONObject("profile")?.let { p ->
                saveProfile(Profile(
                    name = p.optString("name", ""),
                    fixedStation = p.optString("station", ""),
                    isRegular = p.optBoolean("isRegular", false),
                    hasSocialSecurity = p.optBoolean("hasSocialSecurity", false),
                    shiftType = p.optString("shiftType", "甲"),
                    startDate = p.optString("startDate", ""),
                    startDateB = p.optString("startDateB", ""),
                    birthday = p.optString("birthday", "")
                ))
            }
            val recArr = root.optJSONArray("records")
            if (recArr != null) {
                // Any backup that contains a records array, even an empty one, wipes every
                // existing attendance row first, so the result mirrors the file instead of merging
                // with it.
                clearAttendance()
                for (i in 0 until recArr.length()) {
                    val r = recArr.getJSONObject(i)
                    // Only the exported fields are read back. amount, status, settleDate and
                    // leaveType are not passed, so they take the AttendanceRecord constructor's
                    // defaults.
                    saveRecord(AttendanceRecord(
                        date = r.optString("date", ""),
                        shift = r.optString("shift", ""),
                        isOvertime = r.optBoolean("isOvertime", false),
                        station = r.optString("station", ""),
                        hours = r.optDouble("hours", 0.0),
                        note = r.optString("note", "")
                    ))
                }
            }
            // This check runs after the two optional sections. A file holding neither key has
            // changed nothing at this point and returns the message.
            if (root.optJSONObject("profile") == null && root.optJSONArray("records") == null) {
                return "JSON 中缺少 profile/records 字段，不是有效的备份文件"
            }
            db.setTransactionSuccessful()
            null // success
        } catch (e: Exception) {
            "解析失败：${e.message ?: "未知错误"}"
        } finally { db.endTransaction() }
    }

    /**
     * Null becomes an empty quoted string. Backslash is escaped first, so the escapes added later
     * are not doubled; for example a"b becomes "a\"b".
     */
    private fun jsonStr(s: String?): String = "\"${(s ?: "").replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")}\""

    /**
     * getString can return null for a NULL cell. Only start_date_b and birthday are mapped to "",
     * because they may be absent in a database from before the version-2 step.
     */
    private fun Cursor.toProfile() = Profile(
        name = getString(getColumnIndexOrThrow("name")),
        fixedStation = getString(getColumnIndexOrThrow("station")),
        isRegular = getInt(getColumnIndexOrThrow("is_regular")) == 1,
        hasSocialSecurity = getInt(getColumnIndexOrThrow("has_social")) == 1,
        shiftType = getString(getColumnIndexOrThrow("shift_type")),
        startDate = getString(getColumnIndexOrThrow("start_date")),
        startDateB = getStringOrNull("start_date_b") ?: "",
        birthday = getStringOrNull("birthday") ?: ""
    )

    /**
     * Returns null both when the column does not exist in the cursor and when getString yields
     * null for the cell.
     */
    private fun Cursor.getStringOrNull(col: String): String? {
        val idx = getColumnIndex(col)
        return if (idx >= 0) getString(idx) else null
    }

    /**
     * Columns added by later upgrades are read through the lenient helpers with fallbacks: 0.0 for
     * hours and amount, "pending" for status, and "" for the text fields. These match the column
     * defaults in onCreate.
     */
    private fun Cursor.toAttendanceRecord(): AttendanceRecord {
        return AttendanceRecord(
            date = getString(getColumnIndexOrThrow("date")),
            shift = getString(getColumnIndexOrThrow("shift")),
            isOvertime = getInt(getColumnIndexOrThrow("is_overtime")) == 1,
            station = getString(getColumnIndexOrThrow("station")),
            hours = getDoubleOrNull("hours") ?: 0.0,
            note = getStringOrNull("note") ?: "",
            amount = getDoubleOrNull("amount") ?: 0.0,
            status = getStringOrNull("status") ?: "pending",
            settleDate = getStringOrNull("settle_date") ?: "",
            leaveType = getStringOrNull("leave_type") ?: ""
        )
    }

    /**
     * A missing column gives null, so the caller's fallback applies. For a present column, the
     * value comes straight from Cursor.getDouble.
     */
    private fun Cursor.getDoubleOrNull(col: String): Double? {
        val idx = getColumnIndex(col)
        return if (idx >= 0) getDouble(idx) else null
    }
}
