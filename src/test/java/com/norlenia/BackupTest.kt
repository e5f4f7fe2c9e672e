/*
 * Each test seeds the two records in existing through openMain, drives export or import on the
 * main screen, and then checks the database. An import runs in four steps: the import button, a
 * file-picker request answered with a cache-file Uri, a dialog, and a closing snackbar. The
 * positive button replaces every record and the neutral button merges, as the expected row counts
 * show. importThroughTheButton chains openMain, pickFile and answerImportDialog in that order.
 */
package com.norlenia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Export, import through the import button, and a backup file opened from another app (jobs 8 to 10). */
class BackupTest : ScreenTest() {

    /**
     * Seeded by openMain. The merge test also puts existing[0] into its file so that it counts as
     * already present.
     */
    private val existing = arrayOf(rec("كامري", 50000, "2024-01-15"), rec("أكورد", 30000, "2024-03-01"))

    /**
     * Every call writes to the same cacheDir/backup.json and overwrites it, so Uris from earlier
     * calls then point at the newest content.
     */
    private fun backupFile(json: String): Uri =
        Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, "backup.json").apply { writeText(json) })

    private fun openMain(): MainActivity {
        seed(*existing)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Waits for the dialog that the app shows next and presses its [button]. */
    private fun pressDialogButton(button: Int) {
        // The dialog may appear only after background work, so the test waits until it is showing
        // before pressing the button.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    /** Answers the record-count dialog with [button] and returns what the snackbar then says. */
    private fun answerImportDialog(main: MainActivity, button: Int): String {
        pressDialogButton(button)
        waitUntil { snackbarText(main) != null }
        // The !! relies on the wait above having seen non-null text.
        return snackbarText(main)!!
    }

    /** The import button, and a file holding [content] picked in the file picker it opens. */
    private fun pickFile(main: MainActivity, content: String) {
        main.findViewById<View>(R.id.btnImport).performClick()
        // No picker runs. The request it started is answered directly with RESULT_OK and the file
        // Uri, as if a file had been chosen.
        val picker = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(backupFile(content)))
    }

    private fun importThroughTheButton(json: String, button: Int): String {
        val main = openMain()
        pickFile(main, json)
        return answerImportDialog(main, button)
    }

    @Test
    fun exportWritesAllRecordsAsJsonAndOffersToShare() {
        val main = openMain()
        main.findViewById<View>(R.id.btnExport).performClick()
        // Export first asks for confirmation. idle() then lets the file be written and the share
        // activity be started before they are read.
        pressDialogButton(AlertDialog.BUTTON_POSITIVE)
        idle()

        // The started activity is a chooser whose EXTRA_INTENT holds the send intent. The file
        // behind its EXTRA_STREAM, parsed by toOilChangeRecords, must equal every stored record.
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val json = main.contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) }
        assertEquals(allRecords(), json.toOilChangeRecords())
    }

    @Test
    fun mergeImportsNewRecordsAndSkipsAnIdAlreadyPresent() {
        // existing[0] is already stored, so one of the two file records is skipped. The snackbar
        // counts only the 1 imported record, and the total becomes 2 + 1 = 3.
        val json = listOf(existing[0], rec("سوناتا", 10000, "2024-05-01")).toJson()
        assertEquals("✅ تم استيراد 1 سجل بنجاح", importThroughTheButton(json, AlertDialog.BUTTON_NEUTRAL))
        assertEquals(3, allRecords().size)
    }

    @Test
    fun replaceAllLeavesJustTheFilesRecords() {
        // Replace removes both seeded records, leaving only the file's سوناتا.
        val json = listOf(rec("سوناتا", 10000, "2024-05-01")).toJson()
        assertEquals("✅ تم استيراد 1 سجل بنجاح", importThroughTheButton(json, AlertDialog.BUTTON_POSITIVE))
        assertEquals(listOf("سوناتا"), allRecords().map { it.carName })
    }

    @Test
    fun aFileOfInvalidRecordsShowsTheErrorAndChangesNothing() {
        // One record has a blank car name and the other has month 13, so neither passes. Although
        // replace was chosen, both seeded records remain.
        val json = listOf(rec("", 10000, "2024-05-01"), rec("سوناتا", 10000, "2024-13-01")).toJson()
        assertEquals("❌ جميع السجلات غير صالحة (2 سجل). لم يتم استيراد أي شيء.",
            importThroughTheButton(json, AlertDialog.BUTTON_POSITIVE))
        assertEquals(2, allRecords().size)
    }

    @Test
    fun aFileThatIsNotJsonOrOver5MbIsRefusedBeforeAsking() {
        val main = openMain()
        // Advancing the main looper 5 seconds after each read lets the snackbar clear. Without
        // that, the next pick's wait would see the previous text at once.
        fun pick(content: String): String? {
            pickFile(main, content)
            waitUntil { snackbarText(main) != null }
            return snackbarText(main).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) }
        }
        assertEquals("❌ ملف غير صالح", pick("{ not json"))
        // 5_242_880 spaces plus two brackets is 5,242,882 bytes, just over 5 × 1024 × 1024. The
        // content is still a valid empty JSON array, so the size alone causes the refusal.
        assertEquals("❌ فشل الاستيراد: حجم كبير", pick("[" + " ".repeat(5_242_880) + "]"))
        // Neither file got as far as the replace-or-merge dialog.
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(2, allRecords().size)
    }

    @Test
    fun aBackupFileOpenedAtStartOrWhileRunningIsImported() {
        seed(*existing)
        val first = listOf(rec("سوناتا", 10000, "2024-05-01")).toJson()
        // The ACTION_VIEW intent given at build time makes the import dialog appear at start.
        // Merging adds one record: 2 + 1 = 3.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, backupFile(first))).setup()
        answerImportDialog(controller.get(), AlertDialog.BUTTON_NEUTRAL)
        assertEquals(3, allRecords().size)

        // newIntent delivers a second file to the running activity. The list must also reach 4
        // rows, not just the database.
        controller.newIntent(Intent(Intent.ACTION_VIEW, backupFile(listOf(rec("إلنترا", 5000, "2024-07-01")).toJson())))
        answerImportDialog(controller.get(), AlertDialog.BUTTON_NEUTRAL)
        val list = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 4 }
        assertEquals(4, allRecords().size)
    }
}
