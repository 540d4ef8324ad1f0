/*
 * Hands out lazily created Retrofit REST clients, all aimed at one server address fixed when the
 * class is first loaded. Callers first get the single RemoteService through getInstance and then
 * ask it for the client interface they need. Each getter builds its own RestAdapter on first use,
 * asks it for an implementation of one API interface, and caches that object in a field. Later
 * calls return the cached object, so changing SERVER_ADDRESS after a client exists does not
 * redirect that client.
 */
package com.brivofen.gota.services;

import retrofit.RestAdapter;

public class RemoteService {

	/**
	 * SERVER_HOST must stay declared above SERVER_ADDRESS: static fields initialize in textual
	 * order, and since this field is not final, reversing them would build the default address
	 * with "null" as the host.
	 */
	public static String SERVER_HOST = "203.0.113.10";
	public static String SERVER_ADDRESS = System.getProperty("gota.server.address", "http://"+SERVER_HOST+":9090");
	/**
	 * Holds the one shared instance; it stays null until getInstance first runs.
	 */
	private static RemoteService remoteService;
	
	/**
	 * Each client field below stays null until its getter first runs, and then keeps that client
	 * for the life of the instance.
	 */
	private ArmyServiceApi armyServiceApi;
	private CountryServiceApi countryServiceApi;
	private CountryServiceV2Api countryServiceV2Api;
	private WarServiceApi warServiceApi;
	private NaturalResourcesServiceApi naturalResourcesServiceApi;
	private MarketServiceApi marketServiceApi;
	private GeneralServiceApi generalServiceApi;
	private EventsServiceApi eventsServiceApi;
	private NewsServiceApi newsServiceApi;
	private NotificationsServiceApi notificationsServiceApi;
	private AnalyticsServiceApi analyticsServiceApi;
	private RanksServiceApi ranksServiceApi;
	private AttackServiceApi attackServiceApi;
	private BonusServiceApi bonusServiceApi;
	private ClansServiceApi clansServiceApi;
	private MessagesServiceApi messagesServiceApi;
	private LiveUpdateServiceApi liveUpdateServiceApi;
	private ActionLogServiceApi actionLogServiceApi;
	private MarketServiceV2Api marketServiceV2Api;
	
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private RemoteService(){

	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static RemoteService getInstance(){
		
		if(remoteService == null){
			remoteService = new RemoteService();
		}
		
		return remoteService;
		
	}
	
	/**
	 * The pattern here is repeated by every getter below: check the cached field, build a client
	 * only when it is null, then return the field.
	 */
	public ArmyServiceApi getArmyServiceApi(){
		
		if(armyServiceApi == null){
			
			// Each getter builds its own adapter; adapters are not shared between interfaces,
			// though all use the same endpoint string.
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			// Retrofit's create returns an object implementing the interface, which turns each
			// annotated interface method into an HTTP request against the endpoint.
			armyServiceApi = restAdapter.create(ArmyServiceApi.class);
			
		}
		
		return armyServiceApi;
		
	}
	
	
	public RanksServiceApi getRanksServiceApi(){
		
		if(ranksServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			ranksServiceApi = restAdapter.create(RanksServiceApi.class);
			
		}
		
		return ranksServiceApi;
		
	}
	
	
	public AttackServiceApi getAttackServiceApi(){
		
		if(attackServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			attackServiceApi = restAdapter.create(AttackServiceApi.class);
			
		}
		
		return attackServiceApi;
		
	}
	
	public BonusServiceApi getBonusServiceApi(){
		
		if(bonusServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			bonusServiceApi = restAdapter.create(BonusServiceApi.class);
			
		}
		
		return bonusServiceApi;
		
	}
	
	
	public ClansServiceApi getClansServiceApi(){
		
		if(clansServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			clansServiceApi = restAdapter.create(ClansServiceApi.class);
			
		}
		
		return clansServiceApi;
		
	}
	
	
	public MessagesServiceApi getMessagesServiceApi(){
		
		if(messagesServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			messagesServiceApi = restAdapter.create(MessagesServiceApi.class);
			
		}
		
		return messagesServiceApi;
		
	}
	
	public LiveUpdateServiceApi getLiveUpdateServiceApi(){
		
		if(liveUpdateServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			liveUpdateServiceApi = restAdapter.create(LiveUpdateServiceApi.class);
			
		}
		
		return liveUpdateServiceApi;
	}
	
	/**
	 * Same lazy build-then-cache steps as the other getters, with SERVER_ADDRESS as read at class
	 * load.
	 */
	public ActionLogServiceApi getActionLogServiceApi(){
		if(actionLogServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			actionLogServiceApi = restAdapter.create(ActionLogServiceApi.class);
			
		}
		
		return actionLogServiceApi;
		
	}
	
	
	
	
	public CountryServiceApi getCountryServiceApi(){
		
		if(countryServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			countryServiceApi = restAdapter.create(CountryServiceApi.class);
			
		}
		
		return countryServiceApi;
		
	}
	
	/**
	 * The V2 interface gets a separate client and cache field from getCountryServiceApi, while
	 * still pointing at the same server address.
	 */
	public CountryServiceV2Api getCountryServiceV2Api(){
        
        if(countryServiceV2Api == null){
            
            RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(SERVER_ADDRESS).build();
            
            countryServiceV2Api = restAdapter.create(CountryServiceV2Api.class);
            
        }
        
        return countryServiceV2Api;
        
    }

	public WarServiceApi getWarServiceApi(){
		
		if(warServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			warServiceApi = restAdapter.create(WarServiceApi.class);
			
		}
		
		return warServiceApi;
		
	}
	
	public NaturalResourcesServiceApi getNaturalResourcesServiceApi(){
		
		if(naturalResourcesServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			naturalResourcesServiceApi = restAdapter.create(NaturalResourcesServiceApi.class);
			
		}
		
		return naturalResourcesServiceApi;
		
	}
    
    public MarketServiceApi getMarketServiceApi(){
        
        if(marketServiceApi == null){
            
            RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(SERVER_ADDRESS).build();
            
            marketServiceApi = restAdapter.create(MarketServiceApi.class);
            
        }
        
        return marketServiceApi;
        
    }
    
    /**
     * Kept apart from the client returned by getMarketServiceApi; the two are built and cached
     * independently.
     */
    public MarketServiceV2Api getMarketServiceV2Api(){
        
        if(marketServiceV2Api == null){
            
            RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(SERVER_ADDRESS).build();
            
            marketServiceV2Api = restAdapter.create(MarketServiceV2Api.class);
            
        }
        
        return marketServiceV2Api;
        
    }
    
    public GeneralServiceApi getGeneralServiceApi(){
		
		if(generalServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			generalServiceApi = restAdapter.create(GeneralServiceApi.class);
			
		}
		
		return generalServiceApi;
		
	}
	
	public EventsServiceApi getEventsServiceApi(){
		
		if(eventsServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			eventsServiceApi = restAdapter.create(EventsServiceApi.class);
			
		}
		
		return eventsServiceApi;
		
	}
	
	public NewsServiceApi getNewsServiceApi(){
		
		if(newsServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			newsServiceApi = restAdapter.create(NewsServiceApi.class);
			
		}
		
		return newsServiceApi;
		
	}
	
	public NotificationsServiceApi getNotificationsServiceApi(){
		
		if(notificationsServiceApi == null){
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			notificationsServiceApi = restAdapter.create(NotificationsServiceApi.class);
			
		}
		
		return notificationsServiceApi;
		
	}
	
	/**
	 * Like the other getters, the first call fixes this client to the SERVER_ADDRESS value current
	 * at that moment.
	 */
	public AnalyticsServiceApi getAnalyticsServiceApi() {
		if (analyticsServiceApi == null) {
			
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(SERVER_ADDRESS).build();
			
			analyticsServiceApi = restAdapter.create(AnalyticsServiceApi.class);
			
		}
		
		return analyticsServiceApi;
	}
	
	
}
