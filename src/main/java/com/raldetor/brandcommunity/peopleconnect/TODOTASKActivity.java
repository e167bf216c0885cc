package com.raldetor.brandcommunity.peopleconnect;

/**
 * The to-do tasks.
 */
public class TODOTASKActivity extends SectionListActivity {
    public TODOTASKActivity() {
        super(R.string.to_do_task, "ws_todo_list.php", R.string.urlLink_todo, "todoId");
        rows("todoTitle", "todoThumb", "todoDate");
        opens(DispToDoTaskActivity.class, "taskId");
    }
}
