package app.novel.ui.adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.novel.ui.adapter.holder.FileHolder;
import zsjh.wj.novel.model.local.CollBookManager;

/**
 * List adapter whose File rows each carry a checked flag in checkedMap. checkedCount is changed
 * alongside the flags by toggleChecked and setAllChecked.
 */
public class CheckableFileAdapter extends BaseListAdapter<File> {

    protected boolean editMode;

    /**
     * Files are map keys, so two equal File items in the list share one flag.
     */
    private HashMap<File,Boolean> checkedMap = new HashMap<>();

    private int checkedCount = 0;

    @Override
    protected ItemBinder<File> createViewHolder(int viewType) {
        // Every holder receives this same map instance, so flags written by the adapter are
        // reachable from the holders.
        return new FileHolder(checkedMap);
    }

    @Override
    public void replaceItems(List<File> items) {
        // Clearing first drops flags of files not in the new list. Every file in the new list then
        // starts unchecked.
        checkedMap.clear();
        checkedCount = 0;
        for (File file : items){
            checkedMap.put(file,false);
        }
        super.replaceItems(items);
    }

    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }

    public boolean isEditMode(){
        return editMode;
    }


    @Override
    public void addItem(File item) {
        // The entry is added before the list grows, so isChecked and toggleChecked always find a
        // value to unbox for this item.
        checkedMap.put(item,false);
        super.addItem(item);
    }

    @Override
    public void addItem(int position, File item) {
        checkedMap.put(item,false);
        super.addItem(position, item);
    }

    @Override
    public void addItems(List<File> newItems) {
        for (File file : newItems){
            checkedMap.put(file,false);
        }
        super.addItems(newItems);
    }

    @Override
    public void removeItem(File item) {
        if (Boolean.TRUE.equals(checkedMap.remove(item))){
            checkedCount--;
        }
        super.removeItem(item);
    }

    @Override
    public void removeItems(List<File> oldItems) {
        for (File file : oldItems){
            if (Boolean.TRUE.equals(checkedMap.remove(file))){
                checkedCount--;
            }
        }
        super.removeItems(oldItems);
    }
    /**
     * Toggles the checked state of the file at the position.
     * @param position the target {@link File} position.
     */
    public void toggleChecked(int position){
        File file = getItem(position);

        //if the file is collected, nothing should be done.
        if (isCollected(file.getAbsolutePath())){
            return;
        }

        // Unboxes the stored flag. A file that never went through an add or replace method has no
        // entry, and this line then throws NullPointerException.
        if (checkedMap.get(file)){
            checkedMap.put(file,false);
            checkedCount--;
        }else {
            checkedMap.put(file,true);
            checkedCount ++;
        }
        notifyDataSetChanged();
    }

    /**
     *  checks or unchecks all files and sets the editMode to the same value.
     * @param all whether to check all the files.
     */
    public void setAllChecked(boolean all){
        // Checking all also turns edit mode on, and unchecking all turns it off.
        editMode = all;
        Set<Map.Entry<File,Boolean>> set = checkedMap.entrySet();
        // The count is rebuilt from zero. It ends equal to the number of checkable files when all
        // is true, and at 0 otherwise.
        checkedCount = 0;
        for (Map.Entry<File,Boolean> entry: set){
            //if entry corresponds to a directory or is a collected file,don't implement action.
            if (!entry.getKey().isFile() || isCollected(entry.getKey().getAbsolutePath()))
                continue;

            entry.setValue(all);

            if (all){
                checkedCount++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A file counts as collected when the manager returns a book stored under the id of its absolute path.
     */
    private boolean isCollected(String path){
        return CollBookManager.getInstance().getCollBook(zsjh.wj.novel.utils.IdUtils.toId(path)) != null;
    }

    /**
     * @return the number of files check-able, excluding directories and collected files.
     */
    public int countSelectableFiles(){
        // Uses the same filter as setAllChecked, so after setAllChecked(true) getCheckedCount
        // equals this value. For example, 5 items that include one directory and one collected
        // file give 3.
        int count = 0;
        List<File> items = getItems();
        for (File file : items){
            if (!isCollected(file.getAbsolutePath()) && file.isFile())
                count++;
        }
        return count;
    }

    /**
     * if the file is checked.
     * @param position the target position.
     * @return if the file corresponding to the position is checked.
     */
    public boolean isChecked(int position){
        File file = getItem(position);
        return checkedMap.get(file);
    }

    public List<File> getCheckedFiles(){
        // The result follows HashMap iteration order, not the adapter's item order.
        List<File> files = new ArrayList<>();
        Set<Map.Entry<File,Boolean>> entries = checkedMap.entrySet();
        for (Map.Entry<File,Boolean> entry : entries){
            if (entry.getValue()){
                files.add(entry.getKey());
            }
        }
        return files;
    }

    public int getCheckedCount(){
        return checkedCount;
    }

    /**
     * Returns the live map, not a copy. Writes made through it do not update checkedCount.
     */
    public HashMap<File, Boolean> getCheckedMap() {return checkedMap;}
}
