/*
 * Lists log file names and gives each row buttons to delete, upload and copy the file path, plus a
 * row tap that opens the file in a viewer. getView builds or reuses a row, sets the shared prefs
 * field and wires fresh listeners for that position. Delete and upload each open an UploadDialog
 * whose Callback does the work on confirm. Delete removes the file at the same index of the log
 * directory listing, and then the list entry. Upload starts a LogUploader thread when today's
 * count is under 10; getTodayUploadCount and incrementUploadCount keep that count in the ad_tools
 * prefs.
 */
package adconfig;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.baidu.mobads.tools.R;

import ads.ui.ReportInfo;
import ads.ui.EventReporter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class LogListAdapter extends BaseAdapter {

    /**
     * Backing list for the rows; the delete callback removes entries from it directly and then
     * calls notifyDataSetChanged.
     */
    public List<String> logNames;
    public final Context context;
    public final Context dialogContext;
    /**
     * Set on every getView call. The static upload-count helpers read it, so they rely on at least
     * one row having been built.
     */
    public SharedPreferences prefs;

    /**
     * context inflates rows, opens prefs and shows toasts. dialogContext hosts UploadDialog, which
     * needs a context able to show a window, and starts the viewer of a log, which needs an
     * activity's task.
     */
    public LogListAdapter(Context context, Context dialogContext, ArrayList logNames) {
        this.context = context;
        this.logNames = logNames;
        this.dialogContext = dialogContext;
    }

    @Override
    public final int getCount() {
        return logNames.size();
    }

    @Override
    public final Object getItem(int position) {
        return logNames.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are just positions, so they shift when an earlier entry is deleted.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent){
        View view;
        LogViewHolder holder;
        // A null convertView means there is no recycled row: a new one is inflated and its holder
        // is stored as the tag. Otherwise the tag returns the holder of the reused row.
        if (convertView == null) {
            holder = new LogViewHolder();
            view = LayoutInflater.from(context)
                    .inflate(R.layout.log_list_item, null);
            holder.nameText = view.findViewById(R.id.item_log_name);
            holder.deleteButton = view.findViewById(R.id.item_delete_btn);
            holder.uploadButton = view.findViewById(R.id.item_upload_btn);
            holder.copyButton = view.findViewById(R.id.item_copy);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (LogViewHolder) view.getTag();
        }

        prefs = context.getSharedPreferences("ad_tools", Context.MODE_PRIVATE);

        // 获取日志文件目录
        String pathString = LogFragment.getLogDir(context).getPath() + "/bd_tools_log/";
        // pathString ends in a slash, so the log name is appended directly to give the full file
        // path for this row.
        String path = pathString + logNames.get(position);

        holder.nameText.setText(logNames.get(position));

        // 点击删除按钮
        holder.deleteButton.setOnClickListener(new LogListAdapter.DeleteClickListener(this, pathString, position));

        // 点击上传按钮
        holder.uploadButton.setOnClickListener(new LogListAdapter.UploadClickListener(this, holder));

        // 点击复制按钮
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The full file path is copied as plain text, which is what the toast's adb pull
                // hint uses.
                ClipData clipData = ClipData.newPlainText("label", path);
                clipboard.setPrimaryClip(clipData);
                Toast.makeText(context, "文件路径已复制，可使用adb pull导出", Toast.LENGTH_SHORT).show();
            }
        });

        // 点击列表
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(path);
                    // Only the parent directories are created when the file is missing; the file
                    // itself is not.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // The authority must match a FileProvider the app declares, and the file must
                    // lie under one of that provider's paths; otherwise getUriForFile throws and
                    // the catch below prints it.
                    Uri uri = FileProvider.getUriForFile(context, "com.baidu.mobads.tools.fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "*/*"); // 类型不确定
                    // Lets the app that handles ACTION_VIEW read the content URI without file
                    // access of its own.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Started from dialogContext, which carries the activity's task that starting
                    // the viewer needs.
                    dialogContext.startActivity(intent);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Caches a row's views in the row's tag, so getView does not look them up again when the row
     * is reused.
     */
    public static final class LogViewHolder {
        public TextView nameText;
        public Button deleteButton;
        public Button copyButton;
        public Button uploadButton;
    }

    public static final class DeleteClickListener implements View.OnClickListener {

        /**
         * Holds the log directory, not the file path; onConfirm lists this directory.
         */
        public final String path;
        public final int index;
        public final LogListAdapter adapter;

        @Override
        public void onClick(View v) {
            // Nothing is deleted until the dialog's confirm callback runs; cancel does nothing.
            UploadDialog dialog = new UploadDialog(adapter.dialogContext);
            dialog.title = "提示";
            dialog.content = adapter.context.getResources().getString(R.string.mobads_log_dialog_message);
            dialog.callback = new DeleteConfirmListener(this);
            dialog.show();
        }

        public DeleteClickListener(LogListAdapter adapter, String path, int index) {
            this.adapter = adapter;
            this.path = path;
            this.index = index;
        }

        public static final class DeleteConfirmListener implements UploadDialog.Callback {
            public final DeleteClickListener clickListener;

            @Override
            public void onConfirm() {
                String dirPath = clickListener.path;
                int index = clickListener.index;
                // 按序号删除目录下的日志文件
                File[] files = new File(dirPath).listFiles();
                File file;
                Boolean isSuccessful;
                // A null listing (missing directory or I/O error), an index out of range or a null
                // element all count as failure, and nothing is deleted.
                if (files != null && index < files.length && index >= 0 && (file = files[index]) != null) {
                    isSuccessful = file.delete();
                } else {
                    isSuccessful = Boolean.FALSE;
                }
                // Both branches assign isSuccessful, so it is never null when it is unboxed here.
                if(isSuccessful){
                    clickListener.adapter.logNames.remove(clickListener.index);
                    clickListener.adapter.notifyDataSetChanged();
                    Toast.makeText(clickListener.adapter.context, "删除成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(clickListener.adapter.context, "日志不存在，删除失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancel() {

            }

            public DeleteConfirmListener(DeleteClickListener clickListener) {
                super();
                this.clickListener = clickListener;
            }
        }

    }
    public static final class UploadClickListener implements View.OnClickListener {
        public final LogViewHolder holder;
        public final LogListAdapter adapter;

        @Override
        public void onClick(View v) {
            UploadDialog dialog = new UploadDialog(adapter.dialogContext);
            dialog.title = "提示";
            dialog.content = "你确定要上传这条日志吗？";
            dialog.callback = new UploadConfirmListener(this);
            dialog.show();
        }

        public UploadClickListener(LogListAdapter adapter, LogViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        public static final class UploadConfirmListener implements UploadDialog.Callback {
            public final UploadClickListener clickListener;

            @Override
            public void onConfirm() {
                ReportInfo event = new ReportInfo();
                event.startTime = System.currentTimeMillis();
                event.name = String.valueOf(clickListener.holder.nameText.getText());
                // Example: with 9 uploads recorded today the count is below 10, so it is raised to
                // 10 and the upload starts. The next confirm that day reads 10 and takes the else
                // branch.
                if(getTodayUploadCount(clickListener.adapter)<10){
                    // The count is raised before the upload thread starts, so an upload counts as
                    // soon as it is started, whatever its outcome.
                    incrementUploadCount(clickListener.adapter);

                    Context uploadContext = clickListener.adapter.context;
                    String logName = String.valueOf(clickListener.holder.nameText.getText());
                    // The upload runs on a new thread so the confirm callback returns at once; the
                    // event goes along with its startTime and name already set.
                    Thread t = new Thread(new LogUploader(uploadContext, logName, event));
                    t.start();

                }else{
                    Toast.makeText(clickListener.adapter.context,"今日上传次数已用完",Toast.LENGTH_LONG).show();
                    // When over the limit, the event is reported with code 14 and success 0.
                    event.success = 0;
                    event.reason = "今日上传次数已用完";
                    EventReporter.reportComponentEvent(clickListener.adapter.context, event, 14);
                }
            }

            @Override
            public void onCancel() {
            }

            public UploadConfirmListener(LogListAdapter.UploadClickListener clickListener) {
                super();
                this.clickListener = clickListener;
            }
        }

    }

    public static int getTodayUploadCount(LogListAdapter adapter){
        // Days are compared as yyyy-MM-dd strings in the default locale and time zone, so the
        // count resets at local midnight.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String lastUploadDate = adapter.prefs.getString("log_last_upload_date", "");

        // When the stored date differs from today, or none is stored, the count is reset to 0 and
        // today's date is saved. A count of 10 left from an earlier day therefore still allows
        // uploads.
        if(!today.equals(lastUploadDate)){
            int init = 0;
            adapter.prefs.edit().putInt("log_upload_count",init).putString("log_last_upload_date",new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())).apply();
            return init;
        }else{
            return adapter.prefs.getInt("log_upload_count", 0);
        }
    }

    public static void incrementUploadCount(LogListAdapter adapter){
        // A missing count is read as 0, so the first increment stores 1.
        int count = adapter.prefs.getInt("log_upload_count", 0);
        adapter.prefs.edit().putInt("log_upload_count",(++count)).apply();
    }
}
