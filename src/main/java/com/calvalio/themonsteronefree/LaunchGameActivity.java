package com.calvalio.themonsteronefree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/*
 * The launcher: starts a new game, or goes on with the saved one while a save exists
 */
public class LaunchGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lga_main);
    }

    /**
     * Checked on every return to the launcher, since a game played meanwhile may have saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        View loadButton = findViewById(R.id.lga_button_layout).findViewWithTag("load_game");
        loadButton.setVisibility(SaveGameHandler.saveGameExists(this) ? View.VISIBLE : View.GONE);
    }

    public void startNewGame(View view) {
        startDungeonActivity(false);
    }

    public void startLoadGame(View view) {
        startDungeonActivity(true);
    }

    private void startDungeonActivity(boolean loadGame) {
        Intent i = new Intent(this, DungeonActivity.class);
        i.putExtra("LoadGame", loadGame);
        startActivity(i);
        finish();
    }
}
