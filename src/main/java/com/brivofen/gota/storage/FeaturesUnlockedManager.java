/*
 * Shows a one-time announcement dialog when the army level reaches the threshold for a new game
 * screen, and opens that screen when the player accepts. checkForNewFeaturedUnlocked walks an
 * ordered chain of level and tutorial-flag tests and picks the first feature not yet marked as
 * seen. It then builds the dialog content from the three lookup methods, each keyed by the same
 * flag string. showUnlockedDialog inflates the custom layout and forwards button presses to the
 * callback. A feature's flag is written through TutorialManager and saved only on the OK path, so
 * a dialog closed any other way is offered again on a later call.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.CaptainsActivity;
import com.brivofen.gota.ClansActivity;
import com.brivofen.gota.DiplomacyActivity;
import com.brivofen.gota.MilitaryProjectsActivity;
import com.brivofen.gota.MilitaryTechActivity;
import com.brivofen.gota.MissionsActivity;
import com.brivofen.gota.ResourcesActivity;
import com.brivofen.gota.RnDActivity;
import com.brivofen.gota.WorldCountriesActivity;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;

/**
 * All members are static; the state they act on lives in ArmyManager and TutorialManager.
 */
public class FeaturesUnlockedManager {

    /**
     * Call this whenever the army level may have changed. The tests form an else-if chain, so each
     * call shows at most one dialog and features are announced one per call in the listed order.
     * For example, a level 6 army with no flags set gets the clans dialog first. After OK stores
     * that flag, the next call offers missions, then natural resources, then R&D. Diplomacy,
     * countries and projects, all at level 6, then follow one another the same way.
     */
    public static void checkForNewFeaturedUnlocked(Activity activity) {
        // Nothing is announced until the ENEMY tutorial flag is set, whatever the level.
        if (!TutorialManager.getTutorialValue("ENEMY")) {
            return;
        }

        // When several features are pending, the earlier branch wins because of the else-if order.
        // The flag test stops a feature from being announced again once it has been accepted.
        if (ArmyManager.army.getLevel() >= 3 && !TutorialManager.getTutorialValue("CLANS_FEATURE_UNLOCKED")) {
            // The empty header keeps the title view visible with no text, and showCancel false
            // hides the cancel button. The same key string feeds the title, text and image
            // lookups.
            FeaturesUnlockedManager.showUnlockedDialog(activity,activity.getLayoutInflater(), "", FeaturesUnlockedManager.getNewFeatureTitle("CLANS_FEATURE_UNLOCKED"),FeaturesUnlockedManager.getNewFeatureText("CLANS_FEATURE_UNLOCKED"), FeaturesUnlockedManager.getNewFeatureImage("CLANS_FEATURE_UNLOCKED"),false, true, "SHOW ME",  null, new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    // The flag is set and saved before the new screen starts, so the next check
                    // moves on to the following feature instead of repeating this one.
                    TutorialManager.setTutorialValue("CLANS_FEATURE_UNLOCKED", true);
                    TutorialManager.saveOnLocal(activity);
                    Intent intent = new Intent(activity, ClansActivity.class) ;
                    activity.startActivity(intent);
                }

                // The cancel button is hidden for these dialogs, so this is not reached from it
                // and the flag stays unset.
                @Override
                public void onCancel() {

                }
            });
        } else if (ArmyManager.army.getLevel() >= 4 && !TutorialManager.getTutorialValue("MISSIONS_FEATURE_UNLOCKED")) {
            FeaturesUnlockedManager.showUnlockedDialog(activity,activity.getLayoutInflater(), "", FeaturesUnlockedManager.getNewFeatureTitle("MISSIONS_FEATURE_UNLOCKED"),FeaturesUnlockedManager.getNewFeatureText("MISSIONS_FEATURE_UNLOCKED"), FeaturesUnlockedManager.getNewFeatureImage("MISSIONS_FEATURE_UNLOCKED"),false, true, "SHOW ME",  null, new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    TutorialManager.setTutorialValue("MISSIONS_FEATURE_UNLOCKED", true);
                    TutorialManager.saveOnLocal(activity);
                    Intent intent = new Intent(activity, MissionsActivity.class) ;
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (ArmyManager.army.getLevel() >= 5 && !TutorialManager.getTutorialValue("NATURAL_RESOURCES_FEATURE_UNLOCKED")) {
            FeaturesUnlockedManager.showUnlockedDialog(activity,activity.getLayoutInflater(), "", FeaturesUnlockedManager.getNewFeatureTitle("NATURAL_RESOURCES_FEATURE_UNLOCKED"),FeaturesUnlockedManager.getNewFeatureText("NATURAL_RESOURCES_FEATURE_UNLOCKED"), FeaturesUnlockedManager.getNewFeatureImage("NATURAL_RESOURCES_FEATURE_UNLOCKED"),false, true, "SHOW ME",  null, new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    TutorialManager.setTutorialValue("NATURAL_RESOURCES_FEATURE_UNLOCKED", true);
                    TutorialManager.saveOnLocal(activity);
                    Intent intent = new Intent(activity, ResourcesActivity.class) ;
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (ArmyManager.army.getLevel() >= 5 && !TutorialManager.getTutorialValue("RND_FEATURE_UNLOCKED")) {
            // This shares level 5 with natural resources, so at level 5 R&D is offered only after
            // the natural resources flag has been saved.
            FeaturesUnlockedManager.showUnlockedDialog(activity,activity.getLayoutInflater(), "", FeaturesUnlockedManager.getNewFeatureTitle("RND_FEATURE_UNLOCKED"),FeaturesUnlockedManager.getNewFeatureText("RND_FEATURE_UNLOCKED"), FeaturesUnlockedManager.getNewFeatureImage("RND_FEATURE_UNLOCKED"), false, true, "SHOW ME",  null, new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    TutorialManager.setTutorialValue("RND_FEATURE_UNLOCKED", true);
                    TutorialManager.saveOnLocal(activity);
                    Intent intent = new Intent(activity, RnDActivity.class) ;
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }  else if (ArmyManager.army.getLevel() >= 6 && !TutorialManager.getTutorialValue("DIPLOMACY_FEATURE_UNLOCKED")) {
            FeaturesUnlockedManager.showUnlockedDialog(activity,activity.getLayoutInflater(), "", FeaturesUnlockedManager.getNewFeatureTitle("DIPLOMACY_FEATURE_UNLOCKED"),FeaturesUnlockedManager.getNewFeatureText("DIPLOMACY_FEATURE_UNLOCKED"), FeaturesUnlockedManager.getNewFeatureImage("DIPLOMACY_FEATURE_UNLOCKED"), false, true, "SHOW ME",  null, new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    TutorialManager.setTutorialValue("DIPLOMACY_FEATURE_UNLOCKED", true);
                    TutorialManager.saveOnLocal(activity);
                    Intent intent = new Intent(activity, DiplomacyActivity.class) ;
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }  else if (ArmyManager.army.getLevel() >= 6 && !TutorialManager.getTutorialValue("COUNTRIES_FEATURE_UNLOCKED")) {
            // Countries is the second of three level 6 features and comes up only once the
            // diplomacy flag is stored.
            FeaturesUnlockedManager.showUnlockedDialog(activity,activity.getLayoutInflater(), "", FeaturesUnlockedManager.getNewFeatureTitle("COUNTRIES_FEATURE_UNLOCKED"),FeaturesUnlockedManager.getNewFeatureText("COUNTRIES_FEATURE_UNLOCKED"), FeaturesUnlockedManager.getNewFeatureImage("COUNTRIES_FEATURE_UNLOCKED"), false, true, "SHOW ME",  null, new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    TutorialManager.setTutorialValue("COUNTRIES_FEATURE_UNLOCKED", true);
                    TutorialManager.saveOnLocal(activity);
                    Intent intent = new Intent(activity, WorldCountriesActivity.class) ;
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }  else if (ArmyManager.army.getLevel() >= 6 && !TutorialManager.getTutorialValue("MILITARY_PROJECTS_FEATURE_UNLOCKED")) {
            FeaturesUnlockedManager.showUnlockedDialog(activity,activity.getLayoutInflater(), "", FeaturesUnlockedManager.getNewFeatureTitle("MILITARY_PROJECTS_FEATURE_UNLOCKED"),FeaturesUnlockedManager.getNewFeatureText("MILITARY_PROJECTS_FEATURE_UNLOCKED"), FeaturesUnlockedManager.getNewFeatureImage("MILITARY_PROJECTS_FEATURE_UNLOCKED"), false, true, "SHOW ME",  null, new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    TutorialManager.setTutorialValue("MILITARY_PROJECTS_FEATURE_UNLOCKED", true);
                    TutorialManager.saveOnLocal(activity);
                    Intent intent = new Intent(activity, MilitaryProjectsActivity.class) ;
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }  else if (ArmyManager.army.getLevel() >= 7 && !TutorialManager.getTutorialValue("CAPTAINS_FEATURE_UNLOCKED")) {
            // Captains and military tech both need level 7; captains is offered first and tech
            // follows on a later call.
            FeaturesUnlockedManager.showUnlockedDialog(activity,activity.getLayoutInflater(), "", FeaturesUnlockedManager.getNewFeatureTitle("CAPTAINS_FEATURE_UNLOCKED"),FeaturesUnlockedManager.getNewFeatureText("CAPTAINS_FEATURE_UNLOCKED"), FeaturesUnlockedManager.getNewFeatureImage("CAPTAINS_FEATURE_UNLOCKED"), false, true, "SHOW ME",  null, new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    TutorialManager.setTutorialValue("CAPTAINS_FEATURE_UNLOCKED", true);
                    TutorialManager.saveOnLocal(activity);
                    Intent intent = new Intent(activity, CaptainsActivity.class) ;
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (ArmyManager.army.getLevel() >= 7 && !TutorialManager.getTutorialValue("MILITARY_TECH_FEATURE_UNLOCKED")) {
            FeaturesUnlockedManager.showUnlockedDialog(activity,activity.getLayoutInflater(), "", FeaturesUnlockedManager.getNewFeatureTitle("MILITARY_TECH_FEATURE_UNLOCKED"),FeaturesUnlockedManager.getNewFeatureText("MILITARY_TECH_FEATURE_UNLOCKED"), FeaturesUnlockedManager.getNewFeatureImage("MILITARY_TECH_FEATURE_UNLOCKED"),false, true, "SHOW ME",  null, new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    TutorialManager.setTutorialValue("MILITARY_TECH_FEATURE_UNLOCKED", true);
                    TutorialManager.saveOnLocal(activity);
                    Intent intent = new Intent(activity, MilitaryTechActivity.class) ;
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }

    }

    /**
     * Builds and shows a non-cancelable custom AlertDialog. The header fills tvTitle, title fills
     * tvMessage and message fills tvDescription; an img of -1 leaves the layout's own image, and
     * null labels fall back to OK and CANCEL. Any exception raised while building or showing is
     * swallowed, so in that case the dialog does not appear and no callback runs.
     */
    private static void showUnlockedDialog(Activity activity, LayoutInflater inflater, String header, String title, String message, int img, boolean showCancel, boolean showOk, String labelOk, String labelCancel, GeneralDialogCallBack callBack) {
        // if the activity is not valid (like on transitions) then do not show the dialog
        if (activity == null) {
            return;
        }

        // Armies above level 7 never see these dialogs, even when a feature flag is still unset,
        // so for such players this path never writes the flags.
        if (ArmyManager.army.getLevel() > 7) {
            return;
        }

        try {

            // The open sound plays first, before any view work that could throw.
            MediaManager.getInstance().playFx(activity, MediaManager.FX_DIALOG_OPEN);

            // It is inflated without a parent because the builder attaches it through setView.
            View dialogView = inflater.inflate(R.layout.unlocked_dialog, null);

            ImageView image = dialogView.findViewById(R.id.ivImage);
            if (img != -1) {
                image.setImageResource(img);
            }

            TextView textViewTitle = dialogView.findViewById(R.id.tvTitle);
            // Only null hides the title. An empty string, which every call in this class passes,
            // leaves the view visible and blank.
            if (header != null) {
                textViewTitle.setText(header);
            } else {
                textViewTitle.setVisibility(View.GONE);
            }
            TextView textViewMessage = dialogView.findViewById(R.id.tvMessage);
            textViewMessage.setText(title);

            TextView textViewDesc = dialogView.findViewById(R.id.tvDescription);
            textViewDesc.setText(message);

            AlertDialog.Builder builder = null;

            builder = new AlertDialog.Builder(activity);

            FrameLayout btnOkContainer = dialogView.findViewById(R.id.btnOkContainer);
            Button btnOk = dialogView.findViewById(R.id.btnOk);
            if (labelOk != null) {
                btnOk.setText(labelOk);
            } else {
                btnOk.setText("OK");
            }

            FrameLayout btnCancelContainer = dialogView.findViewById(R.id.btnCancelContainer);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            if (labelCancel != null) {
                btnCancel.setText(labelCancel);
            } else {
                btnCancel.setText("CANCEL");
            }

            // Hidden containers take no space and their buttons cannot be pressed, so a hidden
            // button's callback path is unreachable.
            btnCancelContainer.setVisibility(showCancel ? View.VISIBLE : View.GONE);
            btnOkContainer.setVisibility(showOk ? View.VISIBLE : View.GONE);

            builder.setView(dialogView);


            // The dialog is created before the listeners are attached so each listener can close
            // this exact instance.
            AlertDialog dialog = builder.create();
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        // The callback runs before the dialog is cancelled, so onOk starts the
                        // next activity while this dialog is still showing.
                        callBack.onOk();
                    }
                    dialog.cancel();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onCancel();
                    }
                    dialog.cancel();
                }
            });

            // Close dismisses without any callback, so the feature flag stays unset and the same
            // dialog returns on the next check.
            Button btnClose = dialogView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // With both set to false, back presses and outside taps cannot dismiss the dialog;
            // only the three buttons close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            dialog.show();
        } catch (Exception e) {
            // Catch the exception if still occurs at least app keeps running
        }
    }



    /**
     * Maps a feature flag key to its dialog heading. Unknown keys give null, and a null key throws
     * NullPointerException from the String switch.
     */
    public static String getNewFeatureTitle(String featureName) {
        switch (featureName) {
            case "CLANS_FEATURE_UNLOCKED":
                return "CLANS UNLOCKED!";
            case "MISSIONS_FEATURE_UNLOCKED":
                return "MISSIONS UNLOCKED!";
            case "NATURAL_RESOURCES_FEATURE_UNLOCKED":
                return "NATURAL RESOURCES UNLOCKED!";
            case "RND_FEATURE_UNLOCKED":
                return "RESEARCH AND DEVELOPMENT UNLOCKED!";
            case "DIPLOMACY_FEATURE_UNLOCKED":
                return "DIPLOMACY UNLOCKED!";
            case "COUNTRIES_FEATURE_UNLOCKED":
                return "WORLD COUNTRIES UNLOCKED!";
            case "MILITARY_PROJECTS_FEATURE_UNLOCKED":
                return "MILITARY PROJECTS UNLOCKED!";
            case "CAPTAINS_FEATURE_UNLOCKED":
                return "CAPTAINS UNLOCKED!";
            case "MILITARY_TECH_FEATURE_UNLOCKED":
                return "MILITARY TECHNOLOGIES UNLOCKED!";
        }

        return null;
    }


    /**
     * Maps the same keys to the body text shown under the heading. It returns null for unknown
     * keys and has the same null-key rule.
     */
    public static String getNewFeatureText(String featureName) {
        switch (featureName) {
            case "CLANS_FEATURE_UNLOCKED":
                return "You are doing great! You can now create or join a clan. Clans are a great way to join other players to keep enemies away from you. You can earn valuable crates by completing clans missions. Please keep track on your clan status in the 'YOUR CLAN' screen";
            case "MISSIONS_FEATURE_UNLOCKED":
                return "You are getting stronger now! Missions are a great way to earn crystals and crates. Clan missions allow you to join your clan daily and weekly challenges. Missions are available from the 'MISSIONS' screen";
            case "NATURAL_RESOURCES_FEATURE_UNLOCKED":
                return "Nice work! Let's mine some natural resources around our army. They are worth a lot of gold and could be used later on for R&D. In the 'NATURAL RESOURCES' screen, check out the resources prices and invest wisely.";
            case "RND_FEATURE_UNLOCKED":
                return "It's time to invest some resources in your army technology. Each upgrade has up to 5 levels. Invest your natural resources wisely! Check out the different upgrades in the 'R&D' screen.";
            case "DIPLOMACY_FEATURE_UNLOCKED":
                return "Diplomacy allow higher level armies to initiate wars on other countries. Winning a war can weaken all the country armies and make your stronger!";
            case "COUNTRIES_FEATURE_UNLOCKED":
                return "Congratulations leader! It's your time to be part of the leadership of your country. You can now initiate wars on other countries. Watch out from aggressive countries and prove your dominance!";
            case "MILITARY_PROJECTS_FEATURE_UNLOCKED":
                return "Military projects require a large number of resources. Make sure you mine natural resources all the time. To get patriotism points, build military projects. Military projects are available in various countries.";
            case "CAPTAINS_FEATURE_UNLOCKED":
                return "Captains can use XP you earn in events to give your army an attack bonus.";
            case "MILITARY_TECH_FEATURE_UNLOCKED":
                return "Upgrade your technology level and gain attack capabilities. Hck your enemy defenses, Impersonate your enemy and more...";

            }

        return null;
    }


    /**
     * Maps keys to drawable ids. The -1 fallback is the value showUnlockedDialog checks for before
     * it sets an image.
     */
    public static int getNewFeatureImage(String featureName) {
        switch (featureName) {
            case "CLANS_FEATURE_UNLOCKED":
                return R.drawable.clans_unlocked;
            case "MISSIONS_FEATURE_UNLOCKED":
                return R.drawable.missions;
            case "NATURAL_RESOURCES_FEATURE_UNLOCKED":
                return R.drawable.natural_resources_unlocked;
            case "RND_FEATURE_UNLOCKED":
                return R.drawable.rnd_unlocked;
            case "DIPLOMACY_FEATURE_UNLOCKED":
                return R.drawable.diplomacy_unlocked;
            case "COUNTRIES_FEATURE_UNLOCKED":
                return R.drawable.countries_unlocked;
            case "MILITARY_PROJECTS_FEATURE_UNLOCKED":
                return R.drawable.missions;
            case "CAPTAINS_FEATURE_UNLOCKED":
                return R.drawable.captains_unlocked;
            case "MILITARY_TECH_FEATURE_UNLOCKED":
                return R.drawable.tech_unlocked;
        }

        return -1;
    }

}
