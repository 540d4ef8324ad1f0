/*
 * Drives clan membership management on the client: it builds the member-actions dialog, works out
 * from the roles of the local army and the chosen member which actions to offer, and sends the
 * chosen action to the clans service as an update call. Roles come from comparing army ids against
 * the founder id, the managers list and the join-request list of the clan. The dialog's selection
 * lives in lastSelectedAction, which the OK button reads, and success replies reach the caller
 * through a ClanActionCallBack. It also builds the join-clan dialog, which fetches a clan and
 * checks the local army against the clan's entry limits before offering the join button.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.ClanActionCallBack;
import com.brivofen.gota.dialogs.ColonyProfileDialog;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.DialogsUtils;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Clan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reached through getInstance, so the dialog state in the fields below is shared: opening a second
 * actions dialog replaces the container listener and the selection left by the first.
 */
public class ClanManager {

	/**
	 * Role values returned by getRole and compared pairwise in getActionsByRoles.
	 */
	public static final String MEMBER = "MEMBER";
	public static final String MANAGER = "MANAGER";

	public static final String FOUNDER = "FOUNDER";

	/**
	 * Action keys serve three purposes at once: tags on the option containers, keys into the
	 * actions description map, and the value held in lastSelectedAction.
	 */
	public static final String KICK = "kick";
	public static final String PROMOTE = "promote";
	public static final String DEMOTE = "demote";

	public static final String APPROVE_JOIN_REQUEST = "approve join request";
	public static final String DECLINE_JOIN_REQUEST = "decline join request";

	/**
	 * Shared by every action container; it is built in initListeners and attached in updateUI, so
	 * initListeners has to run first or the containers would get a null listener.
	 */
	private View.OnClickListener oclContainerClick;

	private static ClanManager clanManager;

	/**
	 * Set only by setSelectedOptions; the OK button does nothing while it is null.
	 */
	private String lastSelectedAction = null;

	private List roles = new ArrayList<String>() {
		{
			add(FOUNDER);
			add(MANAGER);
			add(MEMBER);
		}
	};

	/**
	 * Description text per action key, shown by setDescription under the options when that action
	 * is selected.
	 */
	private Map<String, String> actions = new HashMap<String, String>() {
		{
			put(KICK,"Kicking a member will throw the member out of the clan immediately. the member can create a membership request to get back to the clan.");
			put(PROMOTE,"Promoting a member to be a manager will give him permission to kick other members, and approve and decline membership requests. Once promoted, only the founder can kick or demote the manager.");
			put(DEMOTE,"Demoting a manager will turn it back to a standard member, taking all the permissions from him. Member can be promoted to manager back again in the future.");
			put(APPROVE_JOIN_REQUEST,"Approving the member join request will grant access to all messages and stuff related to the clan. The approval request will be dismissed after a few days.");
			put(DECLINE_JOIN_REQUEST,"Decline the member request will not join this member to the clan. The member can create additional requests in the future.");
		}
	};

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static ClanManager getInstance() {
		return (clanManager == null) ? (clanManager = new ClanManager()) : clanManager;
	}

	/**
	 * Returns without showing anything when the local army has no clan; otherwise the dialog is
	 * published through DialogManager.dialog so the button listeners and server callbacks can
	 * dismiss it later.
	 */
	public void showClanActionsDialog(Activity activity, ArmyItem onMember) {

		Clan clan = ArmyManager.clan;

		if (clan == null) {
			return;
		}

		DialogManager.dialog = null;

		View mainView = LayoutInflater.from(activity).inflate(R.layout.fragment_clan_member_actions, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setView(mainView);
        DialogManager.dialog = dialogBuilder.create();

		// Order matters: updateUI attaches oclContainerClick and may preselect an action, both of
		// which rely on what initListeners set up.
		initListeners(mainView, activity, onMember, clan);
		updateUI(mainView, activity, onMember, clan);

		DialogsUtils.setCommonDialogBehaviour(DialogManager.dialog, mainView, true, null);

		DialogManager.dialog.show();
	}

	private void initListeners(final View mainView, Activity activity, ArmyItem onMember, Clan clan) {

		oclContainerClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is one of the action keys set in updateUI, so it doubles as the
				// description key and the stored selection.
				String containerTag = (String) v.getTag();
				setSelectedOptions(mainView, containerTag, v);
			}
		};

		((Button) mainView.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No action chosen yet, so OK is ignored and the dialog stays open.
                if (lastSelectedAction == null) {
                    return;
                }

                // On a confirmed server reply this closes the dialog and finishes the hosting
                // activity; a failed reply only shows a toast, so the activity stays open.
                ClanActionCallBack clanActionCallBack = new ClanActionCallBack() {
                    @Override
                    public void ok(Clan clan) {
                        DialogManager.dialog.dismiss();
                        activity.finish();
                    }
                };

                // Each branch sends its request and dismisses the dialog at once, without waiting
                // for the reply; the request runs on regardless and its result shows up only as a
                // toast and, on success, the callback above.
                if (lastSelectedAction.equals(ClanManager.APPROVE_JOIN_REQUEST)) {
                    approveMember(activity, onMember.getId(), clan, clanActionCallBack);
                    DialogManager.dialog.dismiss();
                } else if (lastSelectedAction.equals(ClanManager.DECLINE_JOIN_REQUEST)) {
                    declineMember(activity, onMember.getId(), clan, clanActionCallBack);
                    DialogManager.dialog.dismiss();
                } else if (lastSelectedAction.equals(ClanManager.PROMOTE)) {
                    promoteMember(activity, onMember.getId(), clan, clanActionCallBack);
                    DialogManager.dialog.dismiss();
                } else if (lastSelectedAction.equals(ClanManager.DEMOTE)) {
                    demoteMember(activity, onMember.getId(), clan, clanActionCallBack);
                    DialogManager.dialog.dismiss();
                } else if (lastSelectedAction.equals(ClanManager.KICK)) {
                    kickMember(activity, onMember.getId(), clan, clanActionCallBack);
                    DialogManager.dialog.dismiss();
                }

            }
		});

		((Button) mainView.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without sending anything and without clearing
                // lastSelectedAction.
                DialogManager.dialog.dismiss();
            }
        });
	}

	private void setDescription(String desKey, View mainView) {
		TextView tvDescription = ((TextView) mainView.findViewById(R.id.tvDescription));
		// String.valueOf turns a key with no description into the text "null" instead of throwing.
		tvDescription.setText(String.valueOf(actions.get(desKey)));
	}

	/**
	 * Hides all option groups, tags each container with its action key, then reveals only what the
	 * two roles allow: the approve/decline group for a pending member, the manage group otherwise.
	 */
	private void updateUI(View mainView, Activity activity, ArmyItem onMember, Clan clan) {
		LinearLayout manageContainer = ((LinearLayout) mainView.findViewById(R.id.managerContainer));
        LinearLayout approveDeclineContainer = ((LinearLayout) mainView.findViewById(R.id.approveDeclineContainer));
        LinearLayout approveContainer = ((LinearLayout) mainView.findViewById(R.id.approveContainer));
        LinearLayout declineContainer = ((LinearLayout) mainView.findViewById(R.id.declineContainer));

        LinearLayout kickContainer = ((LinearLayout) mainView.findViewById(R.id.kickContainer));
        LinearLayout promoteContainer = ((LinearLayout) mainView.findViewById(R.id.promoteContainer));
        LinearLayout demoteContainer = ((LinearLayout) mainView.findViewById(R.id.demoteContainer));

		// Everything starts hidden so that only containers allowed below become visible again.
		approveDeclineContainer.setVisibility(View.GONE);
		manageContainer.setVisibility(View.GONE);

		kickContainer.setVisibility(View.GONE);
		promoteContainer.setVisibility(View.GONE);
		demoteContainer.setVisibility(View.GONE);

		kickContainer.setOnClickListener(oclContainerClick);
		kickContainer.setTag(KICK);

		promoteContainer.setOnClickListener(oclContainerClick);
		promoteContainer.setTag(PROMOTE);

		demoteContainer.setOnClickListener(oclContainerClick);
		demoteContainer.setTag(DEMOTE);

		approveContainer.setOnClickListener(oclContainerClick);
		approveContainer.setTag(APPROVE_JOIN_REQUEST);

		declineContainer.setOnClickListener(oclContainerClick);
		declineContainer.setTag(DECLINE_JOIN_REQUEST);

		// First role is the local army's, second is the chosen member's; both are looked up in the
		// same clan.
		String attackerRole = getRole(ArmyManager.army.getId(), ArmyManager.clan);
		String defenderRole = getRole(onMember.getId(), ArmyManager.clan);

		// Example: a manager looking at a plain member gets kick, promote, approve and decline; a
		// member looking at anyone gets an empty list and no option appears.
		List allowedParticipation = getActionsByRoles(attackerRole, defenderRole);

		clearSelection(mainView);

		// For a pending member, the whole approve/decline group appears only when approving is
		// allowed, with approve preselected; when it is not allowed both groups stay hidden.
		if (isPendingMember(onMember.getId(), clan)) {
			if (allowedParticipation.contains(APPROVE_JOIN_REQUEST)) {
				approveDeclineContainer.setVisibility(View.VISIBLE);
				manageContainer.setVisibility(View.GONE);
				setSelectedOptions(mainView, APPROVE_JOIN_REQUEST, approveContainer);
			}
		} else {
			approveDeclineContainer.setVisibility(View.GONE);
			manageContainer.setVisibility(View.VISIBLE);

			// Kick is preselected whenever it is offered, so pressing OK without tapping another
			// option kicks the member; promote and demote are shown but never preselected.
			if (allowedParticipation.contains(KICK)) {
				kickContainer.setVisibility(View.VISIBLE);
				setSelectedOptions(mainView, KICK, kickContainer);
			}

			if (allowedParticipation.contains(PROMOTE)) {
				promoteContainer.setVisibility(View.VISIBLE);
			}

			if (allowedParticipation.contains(DEMOTE)) {
				demoteContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clears all highlights before marking the tapped container, so at most one option looks
	 * selected; the view passed in must be the container carrying this tag.
	 */
	private void setSelectedOptions(View mainView, String tag, View view) {
		clearSelection(mainView);
		view.setBackgroundResource(R.drawable.tutorial_transperent_selected);
		setDescription(tag, mainView);
		lastSelectedAction = tag;
	}

	/**
	 * Resets all five option containers to the unselected background.
	 */
	private void clearSelection(View mainView) {
		mainView.findViewById(R.id.approveContainer).setBackgroundResource(R.drawable.tutorial_transperent);
		mainView.findViewById(R.id.declineContainer).setBackgroundResource(R.drawable.tutorial_transperent);

		mainView.findViewById(R.id.kickContainer).setBackgroundResource(R.drawable.tutorial_transperent);
		mainView.findViewById(R.id.promoteContainer).setBackgroundResource(R.drawable.tutorial_transperent);
		mainView.findViewById(R.id.demoteContainer).setBackgroundResource(R.drawable.tutorial_transperent);
	}

	/**
	 * Only three role pairs yield actions: founder on manager gives kick and demote; founder or
	 * manager on member gives kick, promote, approve and decline. Any other pair, such as manager
	 * on manager or anyone on the founder, yields an empty list.
	 */
	public List getActionsByRoles(String attackerRole, String defenderRole) {
		List allowedActions = new ArrayList<>();

		if (attackerRole.equals(FOUNDER) && defenderRole.equals(MANAGER)) {
			Collections.addAll(allowedActions, KICK, DEMOTE);
		} else if (attackerRole.equals(FOUNDER) && defenderRole.equals(MEMBER)) {
			Collections.addAll(allowedActions, KICK, PROMOTE, APPROVE_JOIN_REQUEST, DECLINE_JOIN_REQUEST);
		} else if (attackerRole.equals(MANAGER) && defenderRole.equals(MEMBER)) {
			Collections.addAll(allowedActions, KICK, PROMOTE, APPROVE_JOIN_REQUEST, DECLINE_JOIN_REQUEST);
		}

		return allowedActions;
	}

	/**
	 * Checks the founder id first, then the managers list, and falls back to MEMBER, so an id that
	 * is in neither, such as a join requester, counts as a member. Example: an id equal to the
	 * founder id returns FOUNDER even if it also appears among the managers.
	 */
	public String getRole(String armyId, Clan clan) {

		if (clan.getFounderId().equals(armyId)) {
			return FOUNDER;
		}

		if (ArmyManager.clan.getManagers() != null) {
			if (clan.getManagers().stream().anyMatch(armyItem -> armyItem.getId().equals(armyId))) {
				return MANAGER;
			}
		}

		return MEMBER;
	}

	/**
	 * True only when the id appears in the clan's join requests; an absent request list gives
	 * false.
	 */
	public boolean isPendingMember(String armyId, Clan clan) {

		if (ArmyManager.clan.getJoinRequests() != null) {
			return clan.getJoinRequests().stream().anyMatch(item -> item.getId().equals(armyId));
		}

		return false;
	}

	/**
	 * Sends a one-member Clan as the request body with the JOIN operation; on success it records
	 * the tutorial flag for a completed join request and saves the tutorial state locally before
	 * the toast.
	 */
	public void createJoinRequest(final Activity activity, String armyId, String clanId) {

		// When the army has no access token, the literal FIRST_LOGIN is sent in its place; the
		// other clan requests below use the same fallback.
		String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
		Clan request = new Clan();
		List members = new ArrayList<>();
		ArmyItem member = new ArmyItem();
		member.setId(armyId);
		members.add(member);
		request.setMembers(members);

		RemoteService.getInstance().getClansServiceApi().updateClan(accessToken, clanId, "JOIN", request, new Callback<Clan>() {
			@Override
			public void success(Clan clan, Response response) {
				TutorialManager.setTutorialValue("CLAN_JOIN_REQUEST_COMPLETED", true);
				TutorialManager.saveOnLocal(activity);
				Toast.makeText(activity, "Join request created successfully!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(activity, "Error creating join request!", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Same request shape as the join request, with the APPROVE operation against the given clan;
	 * the callback runs only on success, with the clan returned by the server.
	 */
	public void approveMember(final Activity activity, String armyId, Clan clan, final ClanActionCallBack clanActionCallBack) {

		String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
		Clan request = new Clan();
		List members = new ArrayList<>();
		ArmyItem member = new ArmyItem();
		member.setId(armyId);
		members.add(member);
		request.setMembers(members);

		RemoteService.getInstance().getClansServiceApi().updateClan(accessToken, clan.getId(), "APPROVE", request, new Callback<Clan>() {
			@Override
			public void success(Clan clan, Response response) {
				Toast.makeText(activity, "Member approved and joined the clan successfully!", Toast.LENGTH_LONG).show();
				clanActionCallBack.ok(clan);
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(activity, "Error approving member! Member joined another clan", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * PROMOTE operation for the member id; success runs the callback with the server's clan,
	 * failure only shows a toast.
	 */
	public void promoteMember(final Activity activity, String armyId, Clan clan, final ClanActionCallBack clanActionCallBack) {

		String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
		Clan request = new Clan();
		List members = new ArrayList<>();
		ArmyItem member = new ArmyItem();
		member.setId(armyId);
		members.add(member);
		request.setMembers(members);

		RemoteService.getInstance().getClansServiceApi().updateClan(accessToken, clan.getId(), "PROMOTE", request, new Callback<Clan>() {
			@Override
			public void success(Clan clan, Response response) {
				Toast.makeText(activity, "Member promoted successfully!", Toast.LENGTH_LONG).show();
				clanActionCallBack.ok(clan);
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(activity, "Error promoting member!", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * DECLINE operation for a pending member; success runs the callback, failure only shows a
	 * toast.
	 */
	public void declineMember(final Activity activity, String armyId, Clan clan, final ClanActionCallBack clanActionCallBack) {

		String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
		Clan request = new Clan();
		List members = new ArrayList<>();
		ArmyItem member = new ArmyItem();
		member.setId(armyId);
		members.add(member);
		request.setMembers(members);

		RemoteService.getInstance().getClansServiceApi().updateClan(accessToken, clan.getId(), "DECLINE", request, new Callback<Clan>() {
			@Override
			public void success(Clan clan, Response response) {
				Toast.makeText(activity, "Member declined successfully!", Toast.LENGTH_LONG).show();
				clanActionCallBack.ok(clan);
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(activity, "Error declining member!", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * DEMOTE operation for the member id; success runs the callback, failure only shows a toast.
	 */
	public void demoteMember(final Activity activity, String armyId, Clan clan, final ClanActionCallBack clanActionCallBack) {

		String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
		Clan request = new Clan();
		List members = new ArrayList<>();
		ArmyItem member = new ArmyItem();
		member.setId(armyId);
		members.add(member);
		request.setMembers(members);

		RemoteService.getInstance().getClansServiceApi().updateClan(accessToken, clan.getId(), "DEMOTE", request, new Callback<Clan>() {
			@Override
			public void success(Clan clan, Response response) {
				Toast.makeText(activity, "Member demoted successfully!", Toast.LENGTH_LONG).show();
				clanActionCallBack.ok(clan);
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(activity, "Error demoting member!", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * KICK operation for the member id; success runs the callback, failure only shows a toast.
	 */
	public void kickMember(final Activity activity, String armyId, Clan clan, final ClanActionCallBack clanActionCallBack) {

		String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
		Clan request = new Clan();
		List members = new ArrayList<>();
		ArmyItem member = new ArmyItem();
		member.setId(armyId);
		members.add(member);
		request.setMembers(members);

		RemoteService.getInstance().getClansServiceApi().updateClan(accessToken, clan.getId(), "KICK", request, new Callback<Clan>() {
			@Override
			public void success(Clan clan, Response response) {
				Toast.makeText(activity, "Member was kicked successfully!", Toast.LENGTH_LONG).show();
				clanActionCallBack.ok(clan);
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(activity, "Error kicking member!", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Unlike the member actions, the whole clan object goes to updateClanV2, keyed by the clan's
	 * own id; the callback runs only on success.
	 */
	public void updateClanDetails(final Activity activity, Clan request, final ClanActionCallBack clanActionCallBack) {

		String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();

		RemoteService.getInstance().getClansServiceApi().updateClanV2(accessToken, request.getId(), request, new Callback<Clan>() {
			@Override
			public void success(Clan clan, Response response) {
				Toast.makeText(activity, "Clan updated successfully!", Toast.LENGTH_LONG).show();
				clanActionCallBack.ok(clan);
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(activity, "Error updating clan!", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows a loading view until getClan replies, then fills in the clan's details and checks
	 * level, worth and country against it. Each failed check turns that value red and hides the OK
	 * button; this dialog sends no request itself and leaves joining to the callback.
	 */
	public void showJoinClanDialog(final Activity activity, final String clanId, GeneralDialogCallBack generalDialogCallBack)
	{
		final Dialog joinClanDialog;

		final View clanDialogView = (View) LayoutInflater.from(activity).inflate(R.layout.join_clan_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setView(clanDialogView);
		joinClanDialog = dialogBuilder.create();

		final FrameLayout loadingContainer = (FrameLayout) clanDialogView.findViewById(R.id.loadingContainer);
		final LinearLayout tvContainer = (LinearLayout) clanDialogView.findViewById(R.id.llContainer);

		loadingContainer.setVisibility(View.VISIBLE);
		tvContainer.setVisibility(View.GONE);

		RemoteService.getInstance().getClansServiceApi().getClan(ArmyManager.army.getAccessToken(), clanId, new Callback<Clan>() {
			@Override
			public void success(final Clan clan, Response response)
			{
				boolean canJoin = true;
				TextView tvFounder = (TextView) clanDialogView.findViewById(R.id.tvFounderValue);
				TextView tvWelcomeText = (TextView) clanDialogView.findViewById(R.id.tvWelcomeText);
				TextView tvMinLevel = (TextView) clanDialogView.findViewById(R.id.tvMinLevel);
				TextView tvMinArmyPower = (TextView) clanDialogView.findViewById(R.id.tvMinArmyPower);
				TextView tvCountryConstaint = (TextView) clanDialogView.findViewById(R.id.tvCountryConstaint);

				tvWelcomeText.setText(clan.getWelcomeText());
				tvMinLevel.setText(String.valueOf(clan.getMinLevel()));
				tvMinArmyPower.setText(DateUtils.getCommaSeperatedNumber(clan.getMinArmyPower()));

				CountryDescriptor countryDescriptor = CountriesManager.getCountryByISO(clan.getCountryConstraint());

				if (clan.getCountryConstraint() != null)
				{
					tvCountryConstaint.setText(String.valueOf(countryDescriptor.getName()));
				}
				else
				{
					tvCountryConstaint.setText("None");
				}

				tvFounder.setText(clan.getFounder());
				tvFounder.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				tvFounder.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ColonyProfileDialog.show(activity, clan.getFounderId(), null);
					}
				});

				loadingContainer.setVisibility(View.GONE);
				tvContainer.setVisibility(View.VISIBLE);

				// Example: army level 4 with a minimum level of 5 colours the level red and blocks
				// joining.
				if (ArmyManager.army.getLevel() < clan.getMinLevel())
				{
					tvMinLevel.setTextColor(activity.getResources().getColor(R.color.red));
					canJoin = false;
				}

				if (ArmyManager.army.getWorth() < clan.getMinArmyPower())
				{
					tvMinArmyPower.setTextColor(activity.getResources().getColor(R.color.red));
					canJoin = false;
				}

				// The country is checked only when the clan sets a constraint; without one the
				// field reads None and any country may join.
				if (clan.getCountryConstraint() != null && ! ArmyManager.army.getCountryCode().equals(clan.getCountryConstraint()))
				{
					tvCountryConstaint.setTextColor(activity.getResources().getColor(R.color.red));
					canJoin = false;
				}

				Button btnOk = (Button) clanDialogView.findViewById(R.id.btnOk);

				// INVISIBLE rather than GONE keeps the button's space in the layout.
				btnOk.setVisibility(canJoin ? View.VISIBLE : View.INVISIBLE);

				btnOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The callback is optional; the dialog closes after OK either way.
						if (generalDialogCallBack != null)
						{
							generalDialogCallBack.onOk();
						}

						joinClanDialog.dismiss();
					}
				});
			}

			@Override
			public void failure(RetrofitError error)
			{
				// On a failed fetch the dialog closes, since there is nothing to show.
				Toast.makeText(activity, "Error getting clan details!", Toast.LENGTH_LONG).show();
				joinClanDialog.dismiss();
			}
		});

		// The dialog is shown at once, before the fetch replies; the callbacks above fill in the
		// already visible dialog.
		DialogsUtils.setCommonDialogBehaviour(joinClanDialog, clanDialogView, true, null);

		joinClanDialog.show();
	}
}
