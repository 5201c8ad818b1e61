/*
 * Runs one agent of a team in a city logistics simulation, choosing one action per step. Each call
 * to step reads the percepts into per-step lists and folds team messages into the belief base. One
 * agent, the coordinator named in the team config, ranks products into depth levels, sends agents
 * to shops, prices jobs with checkJob and splits each job's items among agent rows with the
 * recursive divideItems. The resulting numbered plan beliefs reach every agent, and step and
 * checkGoals turn them into goals on the myGoals stack. checkGoals pushes and pops those goals and
 * recurses until a goal yields an action, using lastAction, lastActionParam and lastActionResult
 * to tell when an attempt finished. createIO reloads the config whenever the step number drops,
 * and most planning methods share one agent-row layout built by getListOfAgents: name, latitude,
 * longitude, role, speed, load capacity, battery, tool slots, current load, then carried items.
 */
package velrenex.javaagents.agents;

import apltk.interpreter.data.LogicBelief;
import apltk.interpreter.data.LogicGoal;
import apltk.interpreter.data.Message;

import eis.iilang.Action;
import eis.iilang.Parameter;
import eis.iilang.ParameterList;
import eis.iilang.Percept;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import velrenex.javaagents.Agent;
import velrenex.javaagents.agents.util.map.CityMap;
import velrenex.javaagents.agents.util.map.Location;
import velrenex.javaagents.agents.util.map.Route;

/**
 * Holds two kinds of state: per-step copies of percepts, which step clears at the start of every
 * call, and state that lasts across steps within one simulation, which step resets only when the
 * step number falls below the previous one.
 */
public class TestAgent extends Agent {
	/**
	 * Append-mode writer for the team log. Only the coordinator with log enabled opens it in
	 * createIO, so writeInLog on every other agent writes nothing and those agents send log
	 * beliefs to the coordinator instead.
	 */
	private FileWriter out;
	private BufferedReader teamIn; 
	/**
	 * Step number seen on the previous call. It starts at -1 so that step 0 counts as new; a later
	 * step lower than this marks a new simulation, and an equal step marks a repeated call.
	 */
	private int lastStep = -1;
	/**
	 * The action returned last. Goal handlers compare its name, together with lastActionParam and
	 * lastActionResult from the percepts, to decide whether their previous attempt finished or
	 * must be repeated.
	 */
	private Action lastAction;
	/**
	 * Counts simulations in this run; createIO uses it in the name of the per-agent log file, and
	 * step raises it before calling createIO again.
	 */
	private int simCounter = 1;
	private String name = "";
	private File logpath;
	private File logfile;
	private File teamconfig;
	private File teamlog;
	private String map = "";
	/**
	 * Static, so one map is shared by every agent instance in the JVM; each agent whose mapReady
	 * flag is still false when a map percept arrives builds a new one and replaces it.
	 */
	static CityMap cityMap;
	private double lon = 0;
	private double lat = 0;
	public static long time = System.currentTimeMillis()/1000;
	/**
	 * Passed to every route query made from this agent's own position with its own speed, so drone
	 * routes and road routes differ.
	 */
	Set<String> perms = new HashSet<String>(); //permissions {road,air}
	private boolean mapReady = false; 
	/**
	 * Facility name from the inFacility percept. Most goal handlers compare "facility="+inFacility
	 * with the target string stored in a goal to know whether the agent has arrived.
	 */
	private String inFacility = "";
	private int charge = 500;
	private int batteryCapacity = 0;
	private double latitude = 0.0;
	private double longitude = 0.0;
	private String lastActionResult = "";
	private String lastActionParam = "";
	private String role = "";
	private LinkedList<String> jobsTaken = new LinkedList<String>();
	private boolean jobTaken = false;
	private int loadCapacity = 0;
	private String id = "";
	private int money = 0;
	private int currentStep = 0;
	private int speed = 0;
	private LinkedList<String> usableTools = new LinkedList<String>();
	private int steps = 0;
	private LinkedList<LinkedList<Parameter>> entities = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> pricedJobs = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> products = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> shops = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> chargingStations = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> visibleChargingStations = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> items = new LinkedList<LinkedList<Parameter>>();
	/**
	 * Item percepts of the previous step. receive and give compare each item's count against it to
	 * detect that a transfer between agents has taken place.
	 */
	private LinkedList<LinkedList<Parameter>> oldItems = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> workshops = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> storages = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> dumps = new LinkedList<LinkedList<Parameter>>();
	/**
	 * Rebuilt each step from the shop beliefs in the belief base. Each entry is a flattened shop
	 * percept: name, two coordinates, then one string per offered item, so item entries start at
	 * index 3.
	 */
	private LinkedList<Vector<String>> shopBeliefs = new LinkedList<Vector<String>>();
	/**
	 * Rebuilt each step from the role beliefs broadcast at step 0. Each entry holds role name,
	 * speed, load capacity, battery capacity and then the tools the role can use.
	 */
	private LinkedList<Vector<String>> roleInfo = new LinkedList<Vector<String>>();
	/**
	 * Plan lists received for jobs, one list per step in which plans arrived. executeJob searches
	 * it for the list whose first plan carries the job id of its goal.
	 */
	private LinkedList<LinkedList<Vector<String>>> jobPlans = new LinkedList<LinkedList<Vector<String>>>();
	/**
	 * Agent rows built at step 1 by getListOfAgents and indexed by agent number minus one; shop
	 * assignment and team building read them.
	 */
	private LinkedList<LinkedList<String>> allMyAgents = new LinkedList<LinkedList<String>>();
	/**
	 * Sub-teams used in team mode. Indices match myJobs and executingJobTeams, so team i's job and
	 * running flag sit at position i of each.
	 */
	private LinkedList<LinkedList<LinkedList<String>>> myAgentTeams = new LinkedList<LinkedList<LinkedList<String>>>();
	/**
	 * Carried-item reports, each an agent name followed by item and amount pairs. checkJob and
	 * divideItems count and consume these, and checkJob clears the list once a plan has used them.
	 */
	private LinkedList<Vector<String>> allMyItems = new LinkedList<Vector<String>>();
	private LinkedList<LinkedList<Parameter>> allMyChargingStations = new LinkedList<LinkedList<Parameter>>();
	private String myJob = "none";
	private LinkedList<String> myJobs = new LinkedList<String>();
	/**
	 * True while a charge goal is issuing charge actions. step checks it so that goals are not
	 * unwound while the agent is charging when its job disappears.
	 */
	private boolean recharging = false;
	private int cooperationA = 1; //0:one agent, 1:multiple agents, 2:multiple agents and multiple trips
	private int cooperationB = 1; //0:one agent, 1:multiple agents, 2:multiple agents and multiple trips
	private boolean costsBeforeTime = false; //false=time before costs, true = costs before time
	private boolean buyAssembledItems = false; //false: buy items on lowest tree level; true: buy assembled items
	private boolean checkJobConditions = true; //false: do not check if it is good to accept a job
	private boolean auction = false; //auction jobs?
	/**
	 * Distinct tool names over all roles, in set iteration order. The tool slots of every agent
	 * row follow this same order.
	 */
	private LinkedList<String> allMyTools = new LinkedList<String>();
	/**
	 * Sets the positions in an agent row: tool slots fill indices 7 to numberOfTools+6, the
	 * current load sits at numberOfTools+7, and carried items start at numberOfTools+8.
	 */
	private int numberOfTools = 0;
	private boolean lookingForJob = false;
	private boolean executingJob = false;
	private boolean[] executingJobTeams;
	/**
	 * Used on both sides of an assembly. The assembler sets it while at the workshop; a helper
	 * sets it when an assist belief names its assembler and clears it when a matching
	 * assemble_successful belief arrives.
	 */
	private boolean assembling = false;
	/**
	 * Row name of the assembler this agent helps. The text after its first character is compared
	 * with the agent number taken from incoming assist beliefs.
	 */
	private String currentAssembler = "none";
	private boolean teamMode = false;
	private int agentsPerTeam = 8; //Teamsize: 4 or 8
	private String coordinatorA = "A3";
	private String coordinatorB = "B3";
	/**
	 * Counts ack beliefs seen so far. Job checking waits until it reaches numberOfShopBeliefs, the
	 * number of gotoShop beliefs that getShopBeliefs sent out.
	 */
	private int acknowledgement = 0;
	private int numberOfShopBeliefs = 0;
	private LinkedList<Parameter> cheapestWorkshop = new LinkedList<Parameter>();
	/**
	 * Set once deliver_job has queued its store and retrieve goals at the storage, so arriving
	 * there again does not queue them a second time.
	 */
	private boolean itemsStored = false;
	/**
	 * True once the current goto goal has passed checkCharge; cleared when a goto completes so
	 * that the next destination is checked again.
	 */
	private boolean checkCharge = false;
	/**
	 * Makes the carried-item report go out only once per finished job; it is reset when new plans
	 * arrive.
	 */
	private boolean sendItems = false;
	private String nextDestination = "none";
	private String currentStorage = "none";
	private LinkedList<String> rejectedJobs = new LinkedList<String>();
	/**
	 * Level i holds the items whose components all lie in levels below i; level 0 holds the items
	 * with no components.
	 */
	private LinkedList<LinkedList<String>> itemLevels = new LinkedList<LinkedList<String>>();
	private HashMap<String,Integer> itemDepth = new HashMap<String,Integer>();
	/**
	 * End step of the current job. When the job vanishes from the percepts it is logged as
	 * cancelled if this value is at or before the current step, otherwise as completed.
	 */
	private int currentJobEnd = 10000;
	
	/**
	 * Length of the agent row list. Rows are placed by agent number, so this value must cover the
	 * highest agent number in the team.
	 */
	private int numberOfAgents = 16;
	/**
	 * Team letter plus agent number, by default the team followed by "1". The coordinator is the
	 * agent whose name is "agent"+coordinator.
	 */
	private String coordinator;
	private boolean checkJobTimeLeft = false;
	private boolean checkSimTimeLeft = false;
	/**
	 * Minimum number of steps that must remain, used by both the job end-time check and the
	 * simulation end-time check.
	 */
	private int timeMin = 50;
	private int jobSafetyFactor = 0; //A safty margin: Difference between reward and costs must be bigger than this number
	private boolean doNothing = false; //Team remains idle
	private boolean log = false; //creates a file containing detailed information about the simulation
	private int maxItemDepth = 20; //the maximum permitted tree depth of the required product
	
	/** The goals that the agent is currently executing. */
	protected Stack<LogicGoal> myGoals;
	
	/**
	 * createIO runs last because it overrides the coordinator default set just above whenever the
	 * team config names a valid coordinator.
	 */
	public TestAgent(String name, String team) {
			
			super(name, team);
			this.name = name;
		    myGoals = new Stack<LogicGoal>();
		    coordinator = this.getTeam()+"1";
		    createIO();
		}
	
	/**
	 * Reads the team config into the option fields and, for the coordinator with log enabled,
	 * opens the team log. It runs from the constructor and again at every new simulation.
	 */
	private void createIO(){
		
		// Milliseconds divided by 1,000,000 give a directory name that changes every 1000 s, so
		// agents started within the same window share one directory.
		logpath = new File("perceptlog/"+System.currentTimeMillis()/1000000);
        logfile = new File(logpath+"/"+name+"-"+ simCounter);
        teamconfig = new File("teamconfig"+getTeam());
        
        logpath.mkdirs();
 		// A missing config file is created empty, which leaves every option at its default.
 		if (!teamconfig.exists()){
            try {
				teamconfig.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
 		try {
 			teamIn = new BufferedReader(new FileReader(teamconfig)); 
			String line;
			int index;
			while ((line = teamIn.readLine()) != null){
				// All whitespace is removed first, so "timeMin = 60" becomes "timeMin=60"; values
				// cannot keep inner spaces.
				line = line.replaceAll("\\s", "");
				index = line.indexOf("=");
				if (index != -1){
					String parameter = line.substring(0, index);
					String value = line.substring(index+1, line.length());
					switch(parameter){
					// Lines are applied in file order, so numberOfAgents must come before
					// coordinator for the range check below to use the file's value instead of the
					// default 16.
					case "numberOfAgents": numberOfAgents = Integer.parseInt(value);
											break;
					// The number after the team letter must not exceed numberOfAgents. With 16
					// agents "A5" is accepted, while "A20" falls back to the team plus "1". A
					// value that is not a number throws NumberFormatException, which the
					// IOException handler below does not catch.
					case "coordinator": if ((Integer.parseInt(value.substring(1, value.length())) <= numberOfAgents)){
											coordinator = value;
										}else{
											coordinator = new String(this.getTeam()+"1");
										}
										break;
					// matches("true") requires the whole value to be exactly true; any other text,
					// including "TRUE", gives false.
					case "teamMode": teamMode=value.matches("true");
											break;
					case "agentsPerTeam": agentsPerTeam=Integer.parseInt(value);
											break;
					case "checkJobConditions": checkJobConditions=value.matches("true");
											break;
					case "checkJobTimeLeft": checkJobTimeLeft=value.matches("true");
											break;
					case "checkSimTimeLeft": checkSimTimeLeft=value.matches("true");
											break;
					case "timeMin": timeMin=Integer.parseInt(value);
											break;
					case "buyAssembledItems": buyAssembledItems=value.matches("true");
								 			break;
					case "doNothing": doNothing=value.matches("true");
									  		break;
					case "jobSafetyFactor": jobSafetyFactor=Integer.parseInt(value);
											break;
					case "log": log=value.matches("true");
									 		break;
					case "maxItemDepth": maxItemDepth=Integer.parseInt(value);
											break;
					// Unknown keys and lines without '=' keep their defaults. writeInLog records
					// this only when a log writer is already open from an earlier simulation and
					// log is set.
					default: println("error: unknown parameter! parameter="+parameter);
						 	 writeInLog("Error in TeamConfig: unknown parameter! Use default value!");
					}
				}else{
					println("Error in teamconfig! '=' expected!");
					writeInLog("Error in TeamConfig: '=' expected! Use default value!");
				}	
			}
			teamIn.close();
			teamIn=null;
			// Only the coordinator writes the team log, and only when log is set in the config.
			if (this.getName().equals("agent"+coordinator)&&log){
				// Dividing by 100,000 gives a name that changes every 100 s. A restart inside the
				// same window reuses the file and appends to it, each simulation under its own header.
				teamlog = new File("teamlog/"+this.getTeam()+"_"+System.currentTimeMillis()/100000);
				teamlog.getParentFile().mkdirs();
		        if (!teamlog.exists()){
		            try {
		            	println("create new file for teamlog");
						teamlog.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
		        // A new simulation closes the writer of the one before.
		        if (out != null){
		        	out.close();
		        }
		        // Opened in append mode, so a restart that maps to the same file name adds a new
		        // section below the earlier ones.
		        out = new FileWriter(teamlog, true);
		    	Date currentDate = new Date();
				out.write("Simulation:"+currentDate.toString());
				out.write(" -Team"+this.getTeam());
				out.write("\n");
			}
	 	}catch (IOException e) {
			e.printStackTrace();
		}
 		
	 }

	/**
	 * Runs once per platform call: refreshes the percepts, updates beliefs from percepts and
	 * messages, lets the coordinator plan, and then asks checkGoals for the action. A repeated
	 * step number still processes beliefs but returns skip without touching goals.
	 */
	@Override
	public Action step() {
		
		long timeStart = System.currentTimeMillis();
		
		boolean newStep = true;
		Collection<Percept> percepts = null;
		percepts = getAllPercepts();
		
		// Per-step lists are cleared so that each holds only the percepts of this step.
		entities.clear();
		pricedJobs.clear();
		products.clear();
		shops.clear();
		chargingStations.clear();
		visibleChargingStations.clear();
		allMyChargingStations.clear();
		oldItems.clear();
		// Last step's items are copied before items is cleared, giving receive and give a
		// before-and-after pair of counts.
		oldItems=new LinkedList<LinkedList<Parameter>>(items);
		items.clear();
		jobsTaken.clear();
		workshops.clear();
		usableTools.clear();
		storages.clear();
		dumps.clear();
		
		for (Percept p : percepts) {
			if(p.getName().equals("step")){
				int step = new Integer((p.getParameters().get(0)).toProlog());
				currentStep = step;
				println("steps="+steps);
				println("currentStep="+currentStep);
				// steps is the total step count from the steps percept, so with 1000 steps the
				// money is logged at step 999.
				if (steps-1 == currentStep){
					writeInLog("Last Step! Money="+money);
				}
				// A step lower than the previous one means a new simulation: the config and log
				// are reloaded, and all beliefs, goals and cross-step state are reset.
				if (step < lastStep) {
					simCounter++;
					createIO();
					getMyGoalBase().clear();
					getBeliefBase().clear();
					oldItems.clear();
					shopBeliefs.clear();
					roleInfo.clear();
					jobPlans.clear();
					myGoals.clear();
					jobsTaken.clear();
					allMyAgents.clear();
					cheapestWorkshop.clear();
					allMyItems.clear();
					rejectedJobs.clear();
					itemLevels.clear();
					itemDepth.clear();
					myJobs.clear();
					checkCharge = false;
					lookingForJob = false;
					executingJob = false;
					assembling = false;
					recharging = false;
					auction = false;
					mapReady = false;
					jobTaken = false;
					numberOfTools = 0;
					acknowledgement = 0;
					myJob = "none";
					println("New simulation!");
					
				}else if (step == lastStep){
					// The same step number again makes newStep false, and step returns skip
					// instead of running checkGoals.
					newStep = false;
				}
				lastStep = step;
			}else if(p.getName().equals("inFacility")){
				inFacility = (p.getParameters().get(0)).toString();
			}else if(p.getName().equals("charge")){
				charge = new Integer((p.getParameters().get(0)).toProlog());
			}else if (p.getName().equals("lat")){
				latitude = new Double((p.getParameters().get(0)).toProlog());
			}else if (p.getName().equals("lon")){
				longitude = new Double((p.getParameters().get(0)).toProlog());
			}else if (p.getName().equals("lastActionResult")){
				lastActionResult =  (p.getParameters().get(0)).toString();
			}else if (p.getName().equals("lastActionParam")){
				lastActionParam =  (p.getParameters().get(0)).toString();
			}else if (p.getName().equals("role")){
				role =  (p.getParameters().get(0)).toString();
				speed = new Integer((p.getParameters().get(1)).toProlog());
				loadCapacity = new Integer((p.getParameters().get(2)).toProlog());
				batteryCapacity = new Integer((p.getParameters().get(3)).toProlog());
				// Parameter 4 of the role percept is a list of the tools this role can use.
				for (Parameter param : (ParameterList)  p.getParameters().get(4) ){
					usableTools.add(param.toString());
				}
			}else if (p.getName().equals("entity")){
				entities.add(p.getParameters());
			}else if (p.getName().equals("pricedJob")){
				pricedJobs.add(p.getParameters());
			}else if (p.getName().equals("product")){
				products.add(p.getParameters());
			}else if (p.getName().equals("shop")){
				shops.add(p.getParameters());
			}else if (p.getName().equals("jobTaken")){
				jobsTaken.add(p.getParameters().get(0).toString());
			}else if (p.getName().equals("chargingStation")){
				chargingStations.add(p.getParameters());
			}else if (p.getName().equals("visibleChargingStation")){
				visibleChargingStations.add(p.getParameters());
			}else if (p.getName().equals("item")){
				items.add(p.getParameters());
			}else if (p.getName().equals("workshop")){
				workshops.add(p.getParameters());
			}else if (p.getName().equals("storage")){
				storages.add(p.getParameters());
			}else if (p.getName().equals("dump")){
				dumps.add(p.getParameters());
			}else if (p.getName().equals("map")){
				map =  (p.getParameters().get(0)).toString();
			}else if (p.getName().equals("money")){
				money = new Integer((p.getParameters().get(0)).toProlog());
			}else if (p.getName().equals("steps")){
				steps = new Integer((p.getParameters().get(0)).toProlog());
			}
		}
		
		//Percepts end
		
		//Beliefs start
		
		println("number of chargingStations="+chargingStations.size());
		println("number of visibleChargingStations="+visibleChargingStations.size());
		// Known stations and visible stations are merged into one list here.
		allMyChargingStations = new LinkedList(chargingStations);
		if (!visibleChargingStations.isEmpty()){
			for (LinkedList<Parameter> myChargingStation : visibleChargingStations){
				allMyChargingStations.add(myChargingStation);
			}
		}
		
		// The route map is built once per simulation, after a map percept has named it, and perms
		// comes from this agent's own role.
		if(!mapReady && !map.equals("")){
			cityMap = new CityMap(map,0.001,2.0e-4);
			if (role.equals("Drone")){
				perms.add("air");
			}else{
				perms.add("road");
			}
			println("perms="+perms);
			mapReady = true;
		}

		// doNothing returns before any message or goal handling, so the whole team stays idle.
		if (doNothing){
			println("do nothing");
			return this.lastAction = CityUtil.action("skip");
		}
		
		println("Team="+this.getTeam());
		// Team B reverses the job list, so its first-fit scans in team mode and in checkJobs try
		// jobs from the other end of the list.
		if (this.getTeam().equals("B")){
			Collections.reverse(pricedJobs);
		}
		
		if (currentStep == 0){  //send name to agent.coordinator
			LinkedList<String> roleParameters = new LinkedList<String>();
			roleParameters.add(role);
			roleParameters.add(new Integer(speed).toString());
			roleParameters.add(new Integer(loadCapacity).toString());
			roleParameters.add(new Integer(batteryCapacity).toString());
			for (String tool : usableTools){
				roleParameters.add(tool);
			}
			// Role belief parameters are role, speed, load capacity, battery capacity and tools;
			// getListOfAgents later reads them by these positions.
			LogicBelief roleInformation = new LogicBelief(role,roleParameters);
			broadcastBelief(roleInformation);
			this.addBelief(roleInformation);
			println("share info "+getName());
			// Each agent logs its own name through the coordinator, which writes it to the team
			// log.
			LogicBelief log = new LogicBelief("log"+this.getName(),new String[]{this.getName()+": "+this.getName()});
        	this.sendMessage(log, "agent"+coordinator);
            println("send name");
            // Only the coordinator computes the product levels and item depths, because only it
            // prices jobs.
            if(this.getName().equals("agent"+coordinator)){
            	println("products:");
            	Vector<String> productLog = new Vector<String>();
            	for (LinkedList<Parameter> product : products){
            		println(product);
            		productLog.add(product.toString());
            	}
            	writeInLog(productLog);
            	LinkedList<LinkedList<Parameter>> allProducts = new LinkedList(products);
            	LinkedList<String> level0 = new LinkedList<String>();
            	LinkedList<LinkedList<Parameter>> level0Products = new LinkedList<LinkedList<Parameter>>();
            	for (LinkedList<Parameter> product : allProducts){  //get products of level 0
            		// Parameter 2 of a product is its component list; an empty list makes the
            		// product a level-0 item.
            		ParameterList parameter = (ParameterList)product.get(2);
            		if (parameter.isEmpty()){
            			level0.add(product.get(0).toString());
            			level0Products.add(product);
            		}
            	}
            	itemLevels.add(level0);
            	for (LinkedList<Parameter> product : level0Products){
            		allProducts.remove(product);
            	}
            	//Level n: items, from which all components are in Level 1 to n-1
            	LinkedList<String> level = new LinkedList<String>();
            	LinkedList<LinkedList<Parameter>> levelProducts = new LinkedList<LinkedList<Parameter>>();
            	// At most products.size() passes run. Each adds one level built from the remaining
            	// products and stops early once none remain.
            	for (int i=0; i<products.size(); i++){
            		if (allProducts.isEmpty()){
            			break;
            		}
            		// A product joins the new level only if every component is found in levels
            		// 0..i. Items placed in this pass are not yet in itemLevels, so a chain where
            		// item2 needs item1 and item3 needs item2 yields three separate levels.
            		for (LinkedList<Parameter> product : allProducts){
                		boolean contains = false;
                		ParameterList parameter = (ParameterList)product.get(2);
                		for (Parameter p : parameter){
                			// contains ends true when the component appears in any finished level;
                			// one missing component stops the check for that product.
                			for (int j=0; j <= i; j++){
                				if (itemLevels.get(j).contains(this.getInfo(p.toString()).get(1))){
                					contains = true;
                					break;
                				}else{
                					contains = false;
                				}
                			}
                			if (!contains){
                				break;
                			}
                		}
                		if (contains){
                			level.add(product.get(0).toString());
                			levelProducts.add(product);
                		}
                	}
            		// A copy is stored because level is cleared and reused in the next pass.
            		LinkedList<String> levelx = new LinkedList(level);
                	itemLevels.add(levelx);
                	for (LinkedList<Parameter> product : levelProducts){
                		allProducts.remove(product);
                	}
                	level.clear();
                	levelProducts.clear();
            	}
            	Vector<String> levelLog = new Vector<String>();
            	println("product levels:");
            	for (LinkedList<String> levelx : itemLevels){
            		println(levelx.toString());
            		levelLog.add(levelx.toString());
            	}
            	writeInLog(levelLog);
            	println("productssize="+products.size());
            	// itemDepth maps each item to its level number. With levels [item1], [item2],
            	// [item3], item3 gets depth 2, which checkJob compares with maxItemDepth.
            	for (int i=0; i<itemLevels.size(); i++){
            		for (String item : itemLevels.get(i)){
            			itemDepth.put(item, i);
            		}
            	}
            	println("depth:");
            	for (LinkedList<Parameter> product : products){
            		println(product.get(0).toString()+":"+itemDepth.get(product.get(0).toString()));
            	}
            	println("numberOfAgents="+numberOfAgents);
            	println("coordinator="+coordinator);
            	println("teamMode="+teamMode);
            	println("agentsPerTeam="+agentsPerTeam);
            	println("checkJobConditions="+checkJobConditions);
            }
		}
		
		//handle inFacility percept
		int beliefSize = this.getBeliefBase().size();
		// The belief count before removal shows whether a shop belief for this facility was
		// already held.
		println("beliefSize"+beliefSize);
		// Shop beliefs are named "shop" plus the facility name after its first four characters,
		// which equals inFacility for a shop, so this removes any earlier belief about the shop
		// the agent stands in.
		this.removeBeliefs(inFacility);
		println("beliefSize"+this.getBeliefBase().size());
		println(inFacility.substring(0,2)+" = sh");
		// Only facilities whose names start with "sh" are handled here.
		if (inFacility.substring(0,2).equals("sh")){
			if (this.getBeliefBase().size() == beliefSize){ 
				//If no shopbelief with the same facility name is in the BeliefBase, get ready to receive another facility name
				LogicBelief ack = new LogicBelief("ack"+this.getName(),new String[]{this.getName()});
				// The coordinator adds its own ack directly instead of messaging itself; every
				// other agent sends its ack to the coordinator.
				if (this.getName().equals("agent"+coordinator)){
					this.addBelief(ack);
					println("add ack");
				}else{
					this.sendMessage(ack, "agent"+coordinator);
					println("send ack");
				}
			}
			LinkedList<String> parameters = new LinkedList<String>();
			// The shop percept is flattened: nested parameter lists such as the item list are
			// expanded, giving name, coordinates, then one string per item.
			for (LinkedList<Parameter> shop : shops) {
				if (shop.get(0).toString().equals(inFacility)) {
					for (Parameter p : shop) {
						if (p instanceof ParameterList) {
							for (Parameter param : (ParameterList) p) {
								parameters.add(param.toString());
							}
						} else {
							parameters.add(p.toString());
						}
					}
				}
			}
			// The belief is rebuilt and broadcast on every step the agent stands in the shop, so
			// other agents receive the current stock.
			LogicBelief shop = new LogicBelief("shop" + inFacility.substring(4),
					parameters);
			broadcastBelief(shop);
			this.addBelief(shop);
		}
		
		//handle messages
		Collection<Message> newMessages = getMessages() ;
		// Each incoming belief replaces any held belief with the same predicate, so only the
		// newest of each kind per sender survives. Predicates carry the sender's name, which keeps
		// senders apart.
		for(Message message : newMessages){
			LogicBelief belief = (LogicBelief)message.value;
			this.removeBeliefs(belief.getPredicate());	
			this.addBelief(belief);
			if (belief.getPredicate().equals("ack")){
				println("message ack");
			}
		}
		
		Collection<LogicBelief> beliefs = this.getBeliefBase();
		LinkedList<Vector<String>> currentPlans = new LinkedList<Vector<String>>();
		LinkedList<String> currentAcks = new LinkedList<String>();
		// shopBeliefs and roleInfo are rebuilt from the belief base on every step.
		shopBeliefs.clear();
		roleInfo.clear();
		
		//separate beliefs
	  	for (LogicBelief b : beliefs){
			println("belief:"+b.getPredicate());
	  		// Predicates shorter than 5 characters reach only the Car branch at the end of this
	  		// chain.
	  		if (b.getPredicate().length() >= 5){  //prevent StringIndexOutOfBoundsException
	  			if (b.getPredicate().substring(0,4).equals("shop")){ 
	  				shopBeliefs.add(b.getParameters());
	  			}else if (b.getPredicate().substring(0,4).equals("plan")){ 
	  				println("plan: "+b.getParameters());
	  				currentPlans.add(b.getParameters());
	  				
	  				println("currentPlansIsEmpty="+currentPlans.isEmpty());
	  				this.removeBeliefs(b.getPredicate());
	  			}else if (b.getPredicate().substring(0,3).equals("ack")){
	  				acknowledgement++;
	  				println("acks="+acknowledgement);
	  				currentAcks.add(b.getPredicate());
	  			}else if (b.getPredicate().equals("Drone")){
	  				if (currentStep==1){
	  					println("got role info drone");
	  				}
	  				roleInfo.add(b.getParameters());
	  			}else if (b.getPredicate().equals("Truck")){
	  				if (currentStep==1){
	  					println("got role info truck");
	  				}
	  				roleInfo.add(b.getParameters());
	  			}else if (b.getPredicate().equals("Motorcycle")){
	  				if (currentStep==1){
	  					println("got role info motorcycle");
	  				}
	  				roleInfo.add(b.getParameters());
	  			}else if (b.getPredicate().equals("gotoShop")){
	  				LogicGoal gotoShop = new LogicGoal("goto",new String[]{b.getParameters().get(0)});
	  				this.addMyGoal(gotoShop);
	  				this.removeBeliefs(b.getPredicate());	
	  			}else if (b.getPredicate().substring(0,5).equals("items")){
	  				allMyItems.add(b.getParameters());
	  				println("items:"+b.getParameters());
	  				this.removeBeliefs(b.getPredicate());	
	  			}else if (b.getPredicate().substring(0,3).equals("log")){
	  				writeInLog(b.getParameters());
	  				this.removeBeliefs(b.getPredicate());
	  				println("log");
	  			}else if (b.getPredicate().length()>=9){
	  				println(b.getPredicate().substring(0,7));
	  				// An assist belief from an assembler: parameter 2 is the assembler's agent
	  				// name, and its text from index 6 is compared with currentAssembler after the
	  				// first character, so "agentA3" gives "3" and "A3" gives "3".
	  				if (b.getPredicate().substring(0,7).equals("assist_")){ 	
		  				println("Beliefparameter="+b.getParameters().get(2).substring(6)+" currentAssembler="+currentAssembler.substring(1));
		  				if (b.getParameters().get(2).substring(6).equals(currentAssembler.substring(1))){
		  					assembling = true;
		  				}
		  				println("assembling="+assembling);
		  				println("currentAssembler="+currentAssembler);
		  				this.removeBeliefs(b.getPredicate());
		  			}else if (b.getPredicate().substring(0,9).equals("assemble_")){
		  				//Look for assembler's belief
		  				if (this.getMyGoalBase().isEmpty()){
		  					// With no goals there is nothing to match; the error is logged and the
		  					// belief is kept, so this repeats on later steps.
		  					println("Error! Assembling without assistant!");
		  					if (this.getName().equals("agent"+coordinator)){
		  						writeInLog(this.getName()+": Assist Assemble Error!");
		  					}else{
		  						LogicBelief log = new LogicBelief("log"+this.getName(),new String[]{this.getName()+": Assist Assemble Error!"});
		  		        		this.sendMessage(log, "agent"+coordinator);
		  		                println("send Message");	
		  					}
		  				}else {
		  					// An assemble_successful belief ends assisting only when the top goal
		  					// is assist_assemble for the same item and workshop; otherwise the
		  					// belief stays for a later step.
		  					if (getMyGoalBase().peek().getPredicate().equals("assist_assemble") &&
				  					getMyGoalBase().peek().getParameters().get(0).equals(b.getParameters().get(0)) &&
				  					getMyGoalBase().peek().getParameters().get(1).equals(b.getParameters().get(1))
				  					){
				  				assembling = false;
				  				println("assembling="+assembling);
				  				this.removeBeliefs(b.getPredicate());	
				  			}
		  				}
		  			}
	  			}
	  		}else if (b.getPredicate().equals("Car")){
		  			if (currentStep==1){
	  					println("got role info car");
	  				}
	  				// Car is the only role name in this chain shorter than 5 characters, which is
	  				// why it is tested outside the length check.
	  				roleInfo.add(b.getParameters());
		  		}
	  	}
	  	println("beliefbase="+this.getBeliefBase().size());
	  	// Counted acks are removed so that each ack is counted once.
	  	for (String currentAck : currentAcks){
	  		this.removeBeliefs(currentAck);	
	  	}
	  	println("beliefbase="+this.getBeliefBase().size());
	  	if (getName().equals("agent"+coordinator) && currentStep>=109 && currentStep<=119){
	  		println("AllMyItems=");
			for (Vector<String> agentItems : allMyItems){
				println(agentItems);
			}
	  	}
	  	println("lookingForJob="+lookingForJob);
	  	// Team mode: the coordinator manages job selection for each sub-team in turn.
	  	if (getName().equals("agent"+coordinator)&&teamMode&&lookingForJob){ //Jobs for multiple agent teams
	  		println("myAgentTeams.size="+myAgentTeams.size());
	  		for (int team=0; team < myAgentTeams.size(); team++){
	  			println("myAgentTeams.size="+myAgentTeams.size());
		  		println("team="+team);
	  			LinkedList<LinkedList<String>> myAgentTeam = myAgentTeams.get(team);
	  			println("executingJobTeams="+executingJobTeams[team]);
	  			// A sub-team's job is over once its id no longer appears in pricedJobs.
	  			if (executingJobTeams[team]){ //Check if team is still executing their job
		  			boolean available = false;
		  			for (int i=0; i<pricedJobs.size(); i++){
		  				LinkedList<Parameter> job = pricedJobs.get(i);
		  				if (job.get(0).toString().equals(myJobs.get(team))){
		  					available = true;
		  					break;
		  				}
		  			}
		  			if (!available){
		  				println("currentJobEnd="+currentJobEnd);
		  				println("currentStep="+currentStep);
		  				// currentJobEnd belongs to the coordinator's own job, so the
		  				// cancelled-or-completed message relies on that one end step.
		  				if (currentJobEnd <= currentStep){
		  					println("Job was cancelled!");	
		  					writeInLog(this.getName()+": "+myJobs.get(team)+" was cancelled!");
		  				}else{
		  					println("Job was completed by one of the teams!");	
		  					writeInLog(this.getName()+": "+myJobs.get(team)+" was completed by one of the teams!");
		  				}
		  	    		println("job no longer available!");
		  	    		executingJobTeams[team] = false;
		  	    		// Only the sub-team that contains the coordinator has goals on this agent;
		  	    		// its goals are popped down to and including executeJob.
		  	    		for (LinkedList<String> myAgent : myAgentTeams.get(team)){
		  	    			if(myAgent.get(0).equals(coordinator) && !this.getMyGoalBase().isEmpty()){
		  	    				println(this.getMyGoalBase().peek().getPredicate());
		  	    				while(!this.getMyGoalBase().peek().getPredicate().equals("executeJob")){
		  	    					this.removeMyGoal();
		  	    				}
		  	    				this.removeMyGoal();
		  	    			}
		  	    		}
		  			}else{
		  				println("job still available");	
		  			}
	  			}else if (!executingJobTeams[team]){ //Check price in new jobs
	  				println("ack="+acknowledgement+" < "+numberOfShopBeliefs);
		  			// New jobs are priced only after every agent sent to a shop has acknowledged,
		  			// so the shop beliefs that checkJob prices from are in place.
		  			if (acknowledgement < numberOfShopBeliefs){
		  					println("waiting for acknowledgement!");
		  					println("acknowledgement="+acknowledgement);
		  			}else{
		  				// Too little simulation time only clears executingJob here; the job scan
		  				// below still runs.
		  				if (checkSimTimeLeft){
		  					if ((steps-currentStep) < timeMin){
			  					println("sim end:"+steps+", current step:"+currentStep);
			  					println("Not enough time left until simulation is over!");
			  					executingJob = false; //don't accept any jobs
			  					println("executingJob = false");
			  				}
		  				}
		  				
		  				println("checkJobs");
				    	
				    	if (!pricedJobs.isEmpty()){
				    		boolean newJob = false;
				    		// First fit: the first job that is not rejected, not already held by a
				    		// sub-team and not refused by checkJob is assigned to this team.
				    		for (int i=0; i<pricedJobs.size(); i++){
				    			LinkedList<Parameter> job = pricedJobs.get(i);
					    		boolean jobRejected = false;
					    		for (String rejectedJob : rejectedJobs){
					    			println("test:"+rejectedJob+"="+job.get(0).toString());
				    				if (rejectedJob.equals(job.get(0).toString())){
				    					jobRejected = true;
				    					break;
				    				}
				    			}
					    		if (!jobRejected){
					    			boolean taken = false;
						    		for (int j=0; j<myJobs.size(); j++){
						    			println(myJobs.get(j)+" = "+job.get(0));
						    			if (myJobs.get(j).toString().equals(job.get(0).toString())){
						    				taken = true;
						    				break; //job already taken
						    			}
						    		}
						    		if (!taken){
						    			// checkJob also builds and sends the plans for this
						    			// sub-team's agents; a false result does not add the job
						    			// to rejectedJobs here.
						    			if (checkJob(job,team)){
											newJob = true;
											myJobs.set(team, job.get(0).toString());
								    		executingJobTeams[team] = true;
								    		// For the coordinator's own team, executeJob goes
								    		// under a wait goal, so this step ends with a skip
								    		// before the job's goals are expanded.
								    		for (LinkedList<String> myAgent : myAgentTeams.get(team)){
			 				    				if (myAgent.get(0).equals(coordinator)){
						  				    		LogicGoal executeJob = new LogicGoal("executeJob",new String[]{job.get(0).toString()});
						  		 				    this.addMyGoal(executeJob);
						  		 				   LogicGoal wait = new LogicGoal("wait");
				  		 				    	   this.addMyGoal(wait);
			  		 				    	   }
								    		}
								    		break;
										}
									}
					    		}	    		
				    		}
				    		if (!newJob){
					    		println("no new job found");
					    	}
				    	}else{
				    		println("skip4.2");
							println("pricedJobs: empty");		
				    	}
		  			} //end check price in new jobs
	  			}
	  		} //end for teams
	  	}
	  	
	  	println("currentPlansIsEmpty="+currentPlans.isEmpty());
	  	if (currentPlans.isEmpty()){ //check if a job is already executed (true: no, false: yes)
	  		// With no new plans, this checks whether the job being worked on still exists.
	  		if(this.executingJob){
	  			println(getName()+" executing job");	
	    		boolean available = false;
	    		for (int i=0; i<pricedJobs.size(); i++){
	    			LinkedList<Parameter> job = pricedJobs.get(i);
	    			println(job.get(0).toString()+"=="+myJob+" : "+job.get(0).toString().equals(myJob));
	    			if (job.get(0).toString().equals(myJob)){
	    				available = true;
	    				break;
	    			}
	    		}
	    		// The job has left pricedJobs: the outcome is logged, goals are unwound, and the
	    		// carried items are reported.
	    		if (!available){
	    			println("currentJobEnd="+currentJobEnd);
	    			println("currentStep="+currentStep);
	    			if (getName().equals("agent"+coordinator)){
	    				if (currentJobEnd <= currentStep){
		    				println("Job was cancelled!");	
		    				writeInLog(this.getName()+": "+myJob+" was cancelled!");
		    			}else{
		    				println("Job was completed by one of the teams!");	
		    				writeInLog(this.getName()+": "+myJob+" was completed by one of the teams!");
		    			}
	    			}else{
	    				println("job was cancelled or completed by one of the teams!");
	    			}
	    			
	    			
	    	    	println("job no longer available!");
	    	    	String action = this.lastAction.getName();
					println("lastAction="+action);
					// A successful deliver_job as the last action means this agent delivered the
					// job; the job id is read from the top goal's first parameter.
					if (action.equals("deliver_job") &&
		    					(lastActionResult.equals("successful"))){
		    			if (getName().equals("agent"+coordinator)){
		    				writeInLog(this.getName()+": "+this.getMyGoalBase().peek().getParameters().get(0)+" was successfully delivered in step "+currentStep+"! money="+money);
		    			}else{
		    				LogicBelief log = new LogicBelief("log"+this.getName(),new String[]{this.getName()+": "+this.getMyGoalBase().peek().getParameters().get(0)+" was successfully delivered in step "+currentStep+"! money="+money});
			        		this.sendMessage(log, "agent"+coordinator);
			                println("send Message");	
		    			}
		    			
		    		}
	    			// Unless recharging, goals above executeJob are popped, leaving executeJob on
	    			// top; with executingJob cleared below, checkGoals then removes it.
	    			if (!recharging && !this.getMyGoalBase().isEmpty()){
	    	    		println(this.getMyGoalBase().peek().getPredicate());
	    	    		if (this.getMyGoalBase().peek().getPredicate().equals("checkJobs")){
	    	    			//do nothing
	    	    		}else{
	    	    			while(!this.getMyGoalBase().peek().getPredicate().equals("executeJob")){
	    	    				this.removeMyGoal();
	    	    			}
	    	    		}
	    	    	}
	    			
	    			// The carried-item report is sent once per finished job, as [name, item,
	    			// amount, ...], so checkJob can plan with items that are already held.
	    			if(!sendItems){
						Vector<String> myItems = new Vector<String>();
						myItems.add(getName());
		        		for (LinkedList<Parameter> item : this.items){
		        			myItems.add(item.get(0).toString());
		        			myItems.add(item.get(1).toString());
		        		}
		        		LogicBelief items = new LogicBelief("items"+this.getName(),myItems);
		        		println("items="+items.getParameters());
		        		if (this.getName().equals("agent"+coordinator)){
		        			this.addBelief(items);
							println("add items");
						}else{
							this.sendMessage(items, "agent"+coordinator);
			        		println("send items");
						}
		        		this.executingJob = false;
		        		sendItems = true;
					}
	    			
	    			// The pushed wait costs one skip before checkJobs or the remaining goals run
	    			// again.
	    			if (this.getName().equals("agent"+coordinator)){
	    				//agent has to finish its goals before looking for a new job
	    				println("wait");	
	    				LogicGoal wait = new LogicGoal("wait");
		    			this.addMyGoal(wait);
	    			}
    			
	    		}else if(recharging){
	    			println("agent is recharging");	
	    		}else{
	    			println("job still available");	
	    		}
	    		// When only checkJobs remains on top, a wait is pushed so this step also ends in a
	    		// skip.
	    		if(!this.getMyGoalBase().isEmpty() && this.getMyGoalBase().peek().getPredicate().equals("checkJobs")){
	    			println("wait");
	    			LogicGoal wait = new LogicGoal("wait");
	    			this.addMyGoal(wait);
	    		}
	    	}else{
	    		println(getName()+" has no new job");	
	    	}

	    	
	    }else{//execute job
	    	// New plans arrived: the job is marked as running, and an executeJob goal for the
	    	// first plan's job id is placed under any recharge in progress.
	    	println(getName()+" execute job");
	    	executingJob = true;
			checkCharge = false;
			sendItems = false;
	    	if (!this.getMyGoalBase().isEmpty()){
	    		println("predicate="+this.getMyGoalBase().peek().getPredicate());
	    		// A charge goal in progress stays on top, and executeJob is pushed beneath it.
	    		if (this.getMyGoalBase().peek().getPredicate().equals("charge")){
	    			LogicGoal tmpGoal = this.getMyGoalBase().peek(); //Save charge goal
	        		println("current goal = "+tmpGoal);
	        		this.removeMyGoal();//Remove charge goal
	        		println("current goal = "+tmpGoal);
	        		LogicGoal executeJob = new LogicGoal("executeJob",new String[]{currentPlans.get(0).get(0)});
	        		this.addMyGoal(executeJob);
	        		this.addMyGoal(tmpGoal);
	    		}else if(this.getMyGoalBase().peek().getPredicate().equals("goto") &&
	    				this.getMyGoalBase().peek().getParameters().get(0).toString().substring(0,11).equals("facility=ch")){
	    			// A goto to a charging station ("facility=ch", 11 characters) sits above its
	    			// charge goal; both are lifted, executeJob is put under them, and they are
	    			// pushed back in the same order.
	    			LogicGoal tmpGoal = this.getMyGoalBase().peek(); //Save goto chargingstation goal
	        		println("current goal = "+tmpGoal);
	        		this.removeMyGoal();//Remove goto chargingstation goal
	        		println("current goal = "+tmpGoal);
	        		LogicGoal tmpGoal2 = this.getMyGoalBase().peek(); //Save charge goal
	        		println("current goal = "+tmpGoal2);
	        		this.removeMyGoal();//Remove charge goal
	        		println("current goal = "+tmpGoal2);
	        		LogicGoal executeJob = new LogicGoal("executeJob",new String[]{currentPlans.get(0).get(0)});
	        		this.addMyGoal(executeJob);
	        		this.addMyGoal(tmpGoal2);
	    			this.addMyGoal(tmpGoal);
	    		}else{
	        		println("current goal is no recharge goal");	
	        		LogicGoal executeJob = new LogicGoal("executeJob",new String[]{currentPlans.get(0).get(0)});
	        		this.addMyGoal(executeJob);
	    		}
	    	}else{
	    		LogicGoal executeJob = new LogicGoal("executeJob",new String[]{currentPlans.get(0).get(0)});
	    		this.addMyGoal(executeJob);
	    	}
	    	//Save the plans
	    	println("filling JobPlans");
	    	// Stored so that executeJob in checkGoals can find these plans by job id.
	    	this.jobPlans.add(currentPlans);
	    	println("jobPlansIsEmpty="+jobPlans.isEmpty());
	    }
		
		//Get info about number of tools and cheapest workshop in Step 1
		if (currentStep == 1){
			// Step 1 runs once the role beliefs broadcast at step 0 have arrived.
			if (getName().equals("agent"+coordinator)){
				println("role Info:");
				for (Vector<String> info : roleInfo){
					writeInLog(info.toString());
					println(info);
				}
			}
			// The workshop with the lowest price is recorded as the cheapest one.
			int wsPrice = Integer.MAX_VALUE;
			for (LinkedList<Parameter> workshop : workshops){
				// With <= a tie goes to the later workshop in percept order.
				if (new Integer(workshop.get(3).toProlog()) <= wsPrice){
					wsPrice = new Integer(workshop.get(3).toProlog());
					this.cheapestWorkshop = workshop;
				}
			}
			//get all my tools
			Set<String> myTools = new HashSet<String>();
			// Tools are read from index 4 onward of every role belief; the set removes tools
			// shared by several roles.
			for (Vector<String> info : roleInfo){
				for (int i=4; i<info.size(); i++){
					myTools.add(info.get(i));
				}
			}
			this.numberOfTools = myTools.size();
			for (String tool : myTools){ //Add a set to get all my tools
				allMyTools.add(tool);
			}
			println("numberOfTools="+numberOfTools);
			for (int i=0; i<allMyTools.size(); i++){
				println(allMyTools.get(i));
			}
			// Needs this step's entity percepts and the role beliefs from step 0; rows of agents
			// that were not seen stay empty.
			this.allMyAgents = getListOfAgents();
			if (teamMode){
				myAgentTeams = getAgentTeams(allMyAgents);
				lookingForJob = true;
				println("lookingForJob="+lookingForJob);
				executingJobTeams = new boolean[myAgentTeams.size()]; //Default: all teams have not taken a job yet
				for (int i=0; i<executingJobTeams.length; i++){
					executingJobTeams[i] = false;
				}
				// myJobs gets one "0" placeholder per sub-team so that set(team, ...) has a slot
				// to write to.
				for (int i=0; i<myAgentTeams.size(); i++){
					myJobs.add("0");
				}
			}
			if (getName().equals("agent"+coordinator)){
				println("All my agents:");
				for (LinkedList<String> myAgent : allMyAgents){
					println(myAgent);
				}
				// Only the coordinator assigns agents to shops.
				this.getShopBeliefs();
			}
		}
		
			if (newStep){
				// Outside team mode the coordinator gets one checkJobs goal at the bottom of its
				// stack on the first new step of each simulation; lookingForJob keeps it from
				// being added again.
				if (!lookingForJob && !teamMode){
					if(getName().equals("agent"+coordinator)){
						LogicGoal checkJobs = new LogicGoal("checkJobs");
			    		this.addMyGoal(checkJobs);
					}
					lookingForJob = true;
				}
			}

		//Beliefs end
		
		//Goals start
		
		if (newStep) {
			long timeEnd = System.currentTimeMillis();
			println("time="+(timeEnd-timeStart)+" mili s");
			// Only a new step reaches checkGoals, so goals never advance twice for the same step
			// number.
			return checkGoals(newStep);
		}else{
			println("skip1");
			return this.lastAction = CityUtil.action("skip");
		}
		
	}
	
	
	
	/**
	 * Picks this step's action from the top goal. Handlers that finish or expand a goal push or
	 * pop goals and then recurse, so one call may pass through several goals before one returns an
	 * action; each such action is stored in lastAction.
	 */
	public Action checkGoals(boolean newStep){
		Stack<LogicGoal> logicGoals = this.getMyGoalBase();
		
		//Check if a goal is available
		if(logicGoals.isEmpty()){
			// An empty stack gives skip.
			println("No goal available");
			return this.lastAction = CityUtil.action("skip");
		}else if (logicGoals.peek().getPredicate().equals("checkJobs")){
    		// checkJobs stays at the bottom of the coordinator's stack and prices jobs whenever it
    		// reaches the top.
    		println("ack="+acknowledgement+" < "+numberOfShopBeliefs);
			// Waits until every agent sent to a shop has acknowledged, so that shop prices are
			// known.
			if (acknowledgement < numberOfShopBeliefs){
					println("waiting for acknowledgement!");
					println("acknowledgement="+acknowledgement);
					return this.lastAction = CityUtil.action("skip");
			}else{
				println("checkJobs");
				// With steps 1000, currentStep 960 and timeMin 50, only 40 steps are left, which
				// is under 50, so no job is taken and the agent skips.
				if (checkSimTimeLeft){
					if ((steps-currentStep) < timeMin){
	  					println("sim end:"+steps+", current step:"+currentStep);
	  					println("Not enough time left until simulation is over!");
	  					executingJob = false; //don't accept any jobs
	  					println("executingJob = false");
	  					//do skip to take new percepts
	  					return this.lastAction = CityUtil.action("skip");
	  				}
				}
		    	if (pricedJobs.isEmpty()){
					println("skip4");
					executingJob = false;
					println("executingJob = false");
					return this.lastAction = CityUtil.action("skip");
				}else{
					// Jobs are priced in list order. The first accepted one gets an executeJob
					// goal under a wait, and the recursive call pops the wait and returns skip.
					for (int i=0; i<pricedJobs.size(); i++){
						LinkedList<Parameter> job = pricedJobs.get(i);
						if (rejectedJobs.contains(job.get(0).toString())){
							println("job was already rejected!");
						}else{
							if (checkJob(job,0)){
								LogicGoal executeJob = new LogicGoal("executeJob",new String[]{job.get(0).toString()});
					            this.addMyGoal(executeJob);
					            LogicGoal wait = new LogicGoal("wait");
		    		 			this.addMyGoal(wait);
		    		 			return checkGoals(newStep);
							}else{
					    		// A rejected job is never priced again in this simulation;
					    		// rejectedJobs is cleared when a new simulation starts.
					    		rejectedJobs.add(job.get(0).toString());
					    	}
						}
					}
					println("skip5");
					return this.lastAction = CityUtil.action("skip");
		    	} 
			}
			
		}else if(logicGoals.peek().getPredicate().equals("executeJob")){
			// executeJob turns the plans received for its job into goals.
			println("executeJob");
			this.myJob=logicGoals.peek().getParameters().get(0);
			// The job percept supplies the storage at parameter 1 and the end step at parameter 3.
			for (LinkedList<Parameter> job : pricedJobs){
				if (job.get(0).toString().equals(myJob)){
					this.currentStorage = job.get(1).toString();
					this.currentJobEnd = new Integer(job.get(3).toProlog());
				}
			}
			println("currentStorage="+currentStorage);
			println("Job End="+this.currentJobEnd );
			println("jobPlans.size="+jobPlans.size());
			for (LinkedList<Vector<String>> plans : jobPlans){
				println(plans.get(0).get(0)+" == "+logicGoals.peek().getParameters().get(0));
				if (plans.get(0).get(0).equals(logicGoals.peek().getParameters().get(0))){
					println("plans.size="+plans.size());
					// Only the placeholder plan 1 is left: while executingJob is set a wait is
					// pushed above executeJob, otherwise executeJob is removed.
					if (plans.size() == 1){
						//no more plans available
						if (executingJob){
							println("wait");
							LogicGoal wait = new LogicGoal("wait");
							this.addMyGoal(wait);
						}else{
							this.removeMyGoal();
						}
		    			println("test2");
						return checkGoals(newStep);
					}else{
						println(plans.get(0).get(0)+" == "+logicGoals.peek().getParameters().get(0));
						if (plans.get(0).get(0).equals(logicGoals.peek().getParameters().get(0))){
							// Plans are pushed from the highest number down to 2, so plan 2 ends
							// on top and runs first, while the "no action" plan 1 stays in the
							// list. With plans 1 to 4, goals are pushed for 4, 3 and 2.
							int number = plans.size();
							while (plans.size()>1){
								LinkedList<Vector<String>> removePlan = new LinkedList<Vector<String>>();
								for (Vector<String> plan : plans){
									if(plan.get(1).equals(new Integer(number).toString())){	
										// A plan vector is job id, plan number, agent, action,
										// then the action's parameters, so the goal takes its
										// predicate from index 3 and its parameters from index 4
										// on.
										LogicGoal action = new LogicGoal(plan.get(3),plan.subList(4, plan.size()));
										this.addMyGoal(action);
										println("goal: "+plan.get(3)+" "+plan.subList(4, plan.size()));
										removePlan.add(plan);
										number--;
									}
									if(number == 1){
										break;
									}
								}
								for (Vector<String> plan : removePlan){
									plans.remove(plan);
								}
							} 	
							return checkGoals(newStep);
						}
					}
				}
			}
			return checkGoals(newStep);
		}else if(logicGoals.peek().getPredicate().equals("charge")){
				// Charges until the battery is full, then removes the goal and clears recharging.
				println("charge"+charge);
				println("batteryCapacity"+batteryCapacity);
				if (charge == batteryCapacity){ 
					this.removeMyGoal();
					recharging = false;
					// logicGoals is the same stack as myGoals, so it is empty here when the charge
					// goal was the last one.
					if(logicGoals.isEmpty()){
						println("skip6");
						return this.lastAction = CityUtil.action("skip");
					}
	            	return checkGoals(newStep);
				}
				println("recharge goal");	
				println(getName()+": Executing: Charge");				
				recharging = true;
				return this.lastAction = CityUtil.action("charge");
			
		}else if(logicGoals.peek().getPredicate().equals("breakdown")){
			// Ends once the battery is full again; until then the breakdown service is called each
			// step and the call is logged.
			if (charge == batteryCapacity){ 
				this.removeMyGoal();
				return checkGoals(newStep);
			}
			println("call breakdown service");	
			if (this.getName().equals("agent"+coordinator)){
				writeInLog(this.getName()+": had to call breakdown service!");
			}else{
				LogicBelief log = new LogicBelief("log"+this.getName(),new String[]{this.getName()+": had to call breakdown service!"});
        		this.sendMessage(log, "agent"+coordinator);
                println("send Message");	
			}
			return this.lastAction = CityUtil.action("call_breakdown_service");
		}else if(logicGoals.peek().getPredicate().equals("goto")){
				println(logicGoals.peek().getParameters().get(0).toString());
				println("facility="+inFacility);
				// The first 11 characters, "facility=" plus two letters, identify the facility
				// type.
				String facilitySubstring = logicGoals.peek().getParameters().get(0).toString().substring(0,11);
				println(facilitySubstring+" = facility=sh");
				
				// Charge is checked once for each goto, except for trips to a charging station.
				if (!checkCharge){ //false as long as checkCharge() was not run
					if (!(facilitySubstring.equals("facility=ch"))
							&& !(facilitySubstring.equals("facility=ch"))){
						LinkedList<LinkedList<Parameter>> facilities = new LinkedList<LinkedList<Parameter>>();
						// The facility list is chosen by prefix so that checkCharge can look up
						// the target's coordinates.
						if (facilitySubstring.equals("facility=sh")){
							facilities = shops;
						}else if(facilitySubstring.equals("facility=wo")){
							facilities = workshops;
						}else if(facilitySubstring.equals("facility=st")){
							facilities = storages;
						}else if(facilitySubstring.equals("facility=du")){
							facilities = dumps;
						}
						
						// checkCharge may push a goto to a charging station above a charge goal,
						// or a breakdown goal; when it returns false the recursion runs the
						// breakdown goal.
						if (!checkCharge(logicGoals.peek().getParameters().get(0).toString(),facilities)){ //true if charge is ok
							return checkGoals(newStep);
						}
					
					}
					checkCharge = true;
				}
				
				// On arrival the goto is removed and checkCharge is cleared so that the next goto
				// is checked again.
				if (logicGoals.peek().getParameters().get(0).toString().equals("facility="+inFacility)){
					this.removeMyGoal();
					checkCharge = false;
					if(logicGoals.isEmpty()){
						println("skip7");
						return this.lastAction = CityUtil.action("skip");
					}
					return checkGoals(newStep);
				}
				println("goto goal");
				println("goto "+ this.myGoals.peek().getParameters().get(0));	
				println(getName()+": Executing: goto");				
				return this.lastAction = CityUtil.action("goto",this.myGoals.peek().getParameters().get(0));
		}else if(logicGoals.peek().getPredicate().equals("buy")){
			//finds the shop to buy an item
			println("buy");
			// Buy parameters are item, amount, shop ("none" until one is chosen) and the job's
			// workshop.
			Vector<String> parameters = this.myGoals.peek().getParameters();
			//Check next goal
			println("last goal:"+this.myGoals.toArray()[this.myGoals.toArray().length-2]);
			if (this.myGoals.toArray()[this.myGoals.toArray().length-2].toString().substring(0,1).equals("a")){
				nextDestination = "workshop";
			}else if(this.myGoals.toArray()[this.myGoals.toArray().length-2].toString().substring(0,1).equals("d")){
				nextDestination = "storage";
			}
			// The shop is chosen on first use, and the goal is replaced by one carrying the chosen
			// shop.
			if (parameters.get(2).equals("none")){
				String newShop = chooseShop(parameters.get(0),parameters.get(3));
				parameters.set(2,newShop);
				this.removeMyGoal();
				LogicGoal buy = new LogicGoal("buy",parameters);
				this.addMyGoal(buy);
				return checkGoals(newStep);
			}
				
			if(("facility="+inFacility).equals(parameters.get(2))){	//In shop	
				println("last action param: "+lastActionParam);
				println("last action param: item="+parameters.get(0)+" amount="+parameters.get(1));
				// The buy is finished when the previous action was this exact buy and it
				// succeeded.
				if (this.lastAction.getName().equals("buy") && 
						lastActionParam.equals("item="+parameters.get(0)+" amount="+parameters.get(1))){
					if (lastActionResult.equals("successful")){
						this.removeMyGoal();
						return checkGoals(newStep);
					}
				}
				for(Vector<String> shopBelief : shopBeliefs){ 
			    	if (("facility="+shopBelief.get(0)).equals(parameters.get(2))){
					    // Shop item entries start at index 3. Field 3 of the wanted item's entry is
					    // compared with the amount wanted, and field 4 is multiplied by the shortfall.
					    for (int i=3; i<shopBelief.size(); i++){
					    	LinkedList<String> info = getInfo(shopBelief.get(i));
					    	if (!info.get(1).equals(parameters.get(0))){
					    		continue;
					    	}
					    	if (Integer.parseInt(info.get(3)) >= Integer.parseInt(parameters.get(1))){
								println("buy item");
								return this.lastAction = CityUtil.action("buy","item="+parameters.get(0)+" amount="+parameters.get(1));
					    	}else{
					    		if ((Integer.parseInt(parameters.get(1)) - Integer.parseInt(info.get(3)))*Integer.parseInt(info.get(4)) <= 10){
					    			//wait for the required amount of the item
					    			println("wait for item");
					    			return this.lastAction = CityUtil.action("skip");
					    		}else{
					    			//Look for item in another shop
					    			println("look for item in another shop");
					    			this.removeMyGoal();
					    			// The current shop is dropped from the candidates; the new
					    			// shop is the one closest to it or, when costs come first, the
					    			// cheapest.
					    			LinkedList<LinkedList<Parameter>> shopsWithItem = new LinkedList(getShopsWithItem(parameters.get(0)));
					    			LinkedList<Parameter> oldShop = new LinkedList<Parameter>();
					    			for (LinkedList<Parameter> shop : shopsWithItem){
					    				println("facility="+shop.get(0).toString()+" = "+parameters.get(2));
					    				if (("facility="+shop.get(0).toString()).equals(parameters.get(2))){
					    					oldShop = shop;
					    					shopsWithItem.remove(shop);
					    					break;
					    				}
					    			}
					    			if (shopsWithItem.isEmpty()){
					    				println("there is no other shop: agent has to wait");
					    				// With no other shop the buy goal is put back and the
					    				// agent skips, so the stock check repeats on the next
					    				// step.
					    				this.addMyGoal(new LogicGoal("buy",parameters));
					    				return this.lastAction = CityUtil.action("skip");
					    			}
					    			String newShop = "";
					    			if (!costsBeforeTime){
					    				newShop = getClosestFacilityToFacility(shopsWithItem,oldShop);
					    				println("newShop="+newShop);
					    			}else{
					    				newShop = getCheapestShop(shopsWithItem,parameters.get(0));
					    				println("newShop="+newShop);
					    			}
					    			Vector<String> newParameters = new Vector<String>();
					    			newParameters.add(parameters.get(0));
					    			newParameters.add(parameters.get(1));
					    			newParameters.add(newShop);
					    			for (int j=3; j<parameters.size(); j++){
					    				newParameters.add(parameters.get(j));
					    			}
					    			LogicGoal buy = new LogicGoal("buy",newParameters);
					    			this.addMyGoal(buy);
					    			// goto is pushed above the new buy, so the agent travels first
					    			// and buys on arrival.
					    			LogicGoal gotoShop = new LogicGoal("goto",new String[]{newParameters.get(2)});
					    			this.addMyGoal(gotoShop);
					    			return checkGoals(newStep);
					    		}
					    	}
					    }
			    	}
				}
			    // Reached when no shop belief matches this shop or the shop does not list the
			    // item; the goal stays and the agent skips.
			    return this.lastAction = CityUtil.action("skip");
			}else{//Go to shop
				LogicGoal gotoShop = new LogicGoal("goto",new String[]{parameters.get(2)});
				this.addMyGoal(gotoShop);
				println("add goto goal:"+gotoShop.getParameters());
				return checkGoals(newStep);
			}
		}else if(logicGoals.peek().getPredicate().equals("assemble")){
			println("assemble");
			// Assemble parameters are item, workshop, then the names of helpers that divideItems
			// appended.
			Vector<String> parameters = this.myGoals.peek().getParameters();
			String action = this.lastAction.getName();
			if (action.equals("assemble")){
				if (lastActionResult.equals("successful")&&
						lastActionParam.equals("item="+parameters.get(0))){
					if (parameters.size() > 2){
		        		// Helpers are told of success by an assemble_successful belief sent to
		        		// "agent"+team+helper name after its first character; their handler in
		        		// step clears assembling.
		        		for (int i = 2; i < parameters.size(); i++){
		        			Vector<String> beliefParameter = new Vector<String>();
		        			beliefParameter.add(parameters.get(0));
		        			beliefParameter.add(parameters.get(1));
		        			beliefParameter.add(this.getName());
			    			LogicBelief assistant_belief = new LogicBelief("assemble_successful"+this.getName(),beliefParameter);
			    			println("send message to: "+"agent"+this.getTeam()+parameters.get(i).substring(1));
			    			this.sendMessage(assistant_belief, "agent"+this.getTeam()+parameters.get(i).substring(1));
		        		}
		        	}
					// A wait after success gives one skip before the next goal runs.
					assembling = false;
					this.removeMyGoal();
					LogicGoal wait = new LogicGoal("wait");
					this.addMyGoal(wait);
					return checkGoals(newStep);
				}
			}
			// At the workshop the assembler announces itself to every helper on each attempt and
			// then issues assemble.
			if(("facility="+inFacility).equals(parameters.get(1))){
	        	assembling = true;
	        	if (parameters.size() > 2){
	        		for (int i = 2; i < parameters.size(); i++){
	        			Vector<String> beliefParameter = new Vector<String>();
	        			beliefParameter.add(parameters.get(0));
	        			beliefParameter.add(parameters.get(1));
	        			beliefParameter.add(this.getName());
		    			LogicBelief assistant_belief = new LogicBelief("assist_assemble"+this.getName(),beliefParameter);
		    			println("send message to: "+"agent"+this.getTeam()+parameters.get(i).substring(1));
		    			this.sendMessage(assistant_belief, "agent"+this.getTeam()+parameters.get(i).substring(1));
	        		}
	        	}
				return this.lastAction = CityUtil.action("assemble","item="+parameters.get(0));
			}else{//go to workshop
				LogicGoal gotoWorkshop = new LogicGoal("goto",new String[]{parameters.get(1)});
				this.addMyGoal(gotoWorkshop);
				return checkGoals(newStep);
			}
		}else if(logicGoals.peek().getPredicate().equals("assist_assemble")){
			println("assist_assemble");
			println("assembling="+assembling);
			println("currentAssembler="+currentAssembler);
			// Assist parameters are item, workshop and the assembler's row name.
			Vector<String> parameters = this.myGoals.peek().getParameters();
			String action = this.lastAction.getName();
			if (action.equals("assist_assemble")){
				println("last action was assist_assemble");
				println("result message:"+lastActionResult);
				// A successful assist is repeated until assembling is cleared by the assembler's
				// assemble_successful belief.
				if (lastActionResult.equals("successful")&&
						lastActionParam.equals("assembler="+parameters.get(2))){
					if (!assembling){
						println("assist successful!");
						this.removeMyGoal();
						LogicGoal wait = new LogicGoal("wait");
						this.addMyGoal(wait);
						return checkGoals(newStep);
					}
					return this.lastAction = CityUtil.action("assist_assemble","assembler="+parameters.get(2));
				}else if(lastActionResult.equals("failed_counterpat")||lastActionResult.equals("failed_random")){
					// On either of these two failure results the same action is returned
					// unchanged, unless the assembler has already reported success.
					if (!assembling){
						println("assist successful!");
						this.removeMyGoal();
						LogicGoal wait = new LogicGoal("wait");
						this.addMyGoal(wait);
						return checkGoals(newStep);
					}
					println("try again");	
					return this.lastAction;
				}
			}
			// At the workshop the helper skips until an assist belief from its assembler sets
			// assembling.
			if(("facility="+inFacility).equals(parameters.get(1))){	
				this.currentAssembler = parameters.get(2);
				println("currentAssembler="+currentAssembler);
				if (assembling){
					println("assembling="+assembling);	
					return this.lastAction = CityUtil.action("assist_assemble","assembler="+parameters.get(2));
				}else{
					println("waiting for assembler");	
					return this.lastAction = CityUtil.action("skip");
				}
			}else{//go to workshop
				this.currentAssembler = parameters.get(2);
				println("currentAssembler="+currentAssembler);
				LogicGoal gotoWorkshop = new LogicGoal("goto",new String[]{parameters.get(1)});
				this.addMyGoal(gotoWorkshop);
				return checkGoals(newStep);
			}
		}else if(logicGoals.peek().getPredicate().equals("receive")){
			println("receive");
			// Receive parameters are item and amount; the goal ends when the item count has risen
			// by exactly the amount since the previous step, so with 2 held before and amount 3 it
			// ends at 5.
			Vector<String> parameters = this.myGoals.peek().getParameters();
			for (LinkedList<Parameter> item : items){
				// Only items present in both this step and the previous one are compared; if the
				// item is missing from either list, the agent skips.
				for (LinkedList<Parameter> oldItem : oldItems){
					if (item.get(0).equals(oldItem.get(0))){
						if (item.get(0).toString().equals(parameters.get(0))){
							if (new Integer(item.get(1).toProlog())==new Integer(oldItem.get(1).toProlog())+Integer.parseInt(parameters.get(1))){
								this.removeMyGoal();
								return checkGoals(newStep);
							}else{
								//receive
								return this.lastAction = CityUtil.action("receive");
							}
						}
					}
				}
			}
			return this.lastAction = CityUtil.action("skip");
		}else if(logicGoals.peek().getPredicate().equals("give")){
			println("give");
			String action = this.lastAction.getName();
			// After a failed give with either of these results the same give is repeated.
			if (action.equals("give")){
				if (lastActionResult.equals("failed_counterpat")||lastActionResult.equals("failed_location")){
					return this.lastAction;
				}
			}
			Vector<String> parameters = this.myGoals.peek().getParameters();
			for (LinkedList<Parameter> item : items){
				for (LinkedList<Parameter> oldItem : oldItems){
					if (item.get(0).equals(oldItem.get(0))){
						if (item.get(0).toString().equals(parameters.get(0))){
							// The give ends when the count has fallen by exactly the amount, so
							// with 5 held before and amount 2 it ends at 3.
							if (new Integer(item.get(1).toProlog())==new Integer(oldItem.get(1).toProlog())-Integer.parseInt(parameters.get(1))){
								this.removeMyGoal();
								return checkGoals(newStep);
							}else{
								return this.lastAction = CityUtil.action("give");
							}
						}
					}
				}
			}
			return this.lastAction = CityUtil.action("skip");
		}else if(logicGoals.peek().getPredicate().equals("store")){
			//stores an item in a storage facility at the end of the job
			println("store");
			// Store parameters are the storage name without prefix, the item and the amount.
			Vector<String> parameters = this.myGoals.peek().getParameters();
			String action = this.lastAction.getName();
			if (action.equals("store")){	
				println("last action was store");
				if (lastActionResult.equals("successful")&&
						lastActionParam.equals("item="+parameters.get(1)+" amount="+parameters.get(2))){
					println("store successful!");
					this.removeMyGoal();
					return checkGoals(newStep);
				}else if(lastActionResult.equals("failed_capacity")){
					// On failed_capacity the failure is logged and the agent skips; the goal
					// stays, so the store is tried again on the next step.
					if (this.getName().equals("agent"+coordinator)){
						writeInLog(this.getName()+": Failed Capacity!");
					}else{
						LogicBelief log = new LogicBelief("log"+this.getName(),new String[]{this.getName()+": Failed Capacity!"});
		        		this.sendMessage(log, "agent"+coordinator);
		                println("send Message");	
					}
					return this.lastAction = CityUtil.action("skip");
				}
			}
			if(("facility="+inFacility).equals("facility="+parameters.get(0))){	
				return this.lastAction = CityUtil.action("store","item="+parameters.get(1)+" amount="+parameters.get(2));
			}else{//Go to storage
				LogicGoal gotoStorage = new LogicGoal("goto",new String[]{"facility="+parameters.get(0)});
				this.addMyGoal(gotoStorage);
				return checkGoals(newStep);
			}
		}else if(logicGoals.peek().getPredicate().equals("retrieve")){
			//retrieves an item from a storage facility at the end of the job
			//items are then delivered to destination facility
			println("retrieve");
			// Same parameters as store; the goal ends after a successful retrieve with matching
			// item and amount.
			Vector<String> parameters = this.myGoals.peek().getParameters();
			String action = this.lastAction.getName();
			if (action.equals("retrieve")){	
				println("last action was retrieve");
				if (lastActionResult.equals("successful")&&
						lastActionParam.equals("item="+parameters.get(1)+" amount="+parameters.get(2))){
					println("retrieve successful!");
					this.removeMyGoal();
					return checkGoals(newStep);
				}

			}
			if(("facility="+inFacility).equals("facility="+parameters.get(0))){	
				return this.lastAction = CityUtil.action("retrieve","item="+parameters.get(1)+" amount="+parameters.get(2));
			}else{//Go to storage
				LogicGoal gotoStorage = new LogicGoal("goto",new String[]{"facility="+parameters.get(0)});
				this.addMyGoal(gotoStorage);
				return checkGoals(newStep);
			}
		}else if (logicGoals.peek().getPredicate().equals("deliver_job")){
			println("deliver_job");
			String action = this.lastAction.getName();
			// A full or partial successful delivery ends the goal and resets itemsStored for the
			// next delivery.
			if (action.equals("deliver_job") && 
					(lastActionResult.equals("successful") || lastActionResult.equals("successful_partial"))){
				this.removeMyGoal();
				itemsStored = false;
				return checkGoals(newStep);
			}
			// Parameters are job id, storage name and the item this agent is to deliver.
			Vector<String> parameters = this.myGoals.peek().getParameters();
			if (this.inFacility.equals(parameters.get(1))){
				// On first arrival, each other job item being carried gets a retrieve goal under
				// deliver_job and a store goal above it, so the order run is: store each, deliver,
				// retrieve each.
				if (!this.itemsStored){
					LogicGoal tmpGoal = this.getMyGoalBase().peek(); //Save deliver_job goal
					println("current goal = "+tmpGoal);
	        		this.removeMyGoal();//Remove deliver_job goal
	        		// Setting those items aside means that while delivering, the agent holds no
	        		// other item the job asks for besides its own deliverItem.
	        		LinkedList<LinkedList<Parameter>> storeItems = checkItems(parameters.get(0),parameters.get(2));
	        		//Remove unwanted items from storage
	        		for (LinkedList<Parameter> item : storeItems){
	        			Vector<String> storeParameters = new Vector<String>();
	            		storeParameters.add(parameters.get(1));
	            		storeParameters.add(item.get(0).toString());
	            		storeParameters.add(item.get(1).toString());
	        			LogicGoal retrieveItem = new LogicGoal("retrieve",storeParameters);
	            		this.addMyGoal(retrieveItem); //For retrieve
	        		}
	        		this.addMyGoal(tmpGoal); //Add deliver_job goal back
	        		for (LinkedList<Parameter> item : storeItems){
	        			Vector<String> storeParameters = new Vector<String>();
	            		storeParameters.add(parameters.get(1));
	            		storeParameters.add(item.get(0).toString());
	            		storeParameters.add(item.get(1).toString());
	        			LogicGoal storeItem = new LogicGoal("store",storeParameters);
	            		this.addMyGoal(storeItem); //For store
	        		}
	        		this.itemsStored = true;
	            	return checkGoals(newStep);
				}else{
					return this.lastAction = CityUtil.action("deliver_job","job="+parameters.get(0));
				}
				
			}else{//Go to destination facility
				LogicGoal gotoStorage = new LogicGoal("goto",new String[]{"facility="+parameters.get(1)});
				this.addMyGoal(gotoStorage);
				return checkGoals(newStep);
			}	
		}else if(logicGoals.peek().getPredicate().equals("wait")){
			this.removeMyGoal();
			println("wait");
			return this.lastAction = CityUtil.action("skip");
		}else{
			println("Unknown goal!");
			return this.lastAction = CityUtil.action("skip");
		}
	}
	
	/**
	 * Decides whether to take a job and, when it does, plans it. It prices the job, builds agent
	 * rows with their current load, runs divideItems and sends each agent its numbered plan
	 * beliefs. It returns false without sending plans when any check or the division fails.
	 */
	public boolean checkJob(LinkedList<Parameter> job, int team){
		println("job:"+job);
		// Parameter 5 lists the required items as strings that getInfo splits into item name and
		// amount; parameter 1 is the storage, 3 the end step and 4 the reward.
		ParameterList jobProducts = (ParameterList)job.get(5);
		//Item depth and CheckJobTimeLeft options
		if (checkJobConditions){
			for (Parameter product : jobProducts){
				// Any required item deeper than maxItemDepth in the product tree makes the job
				// refused.
				if (itemDepth.get(this.getInfo(product.toString()).get(1)) > maxItemDepth){
					println("Do not take job! Item too deep!");
					return false;
				}
			}
			println("checkJobTimeLeft="+checkJobTimeLeft);
			if (checkJobTimeLeft){
				// With end step 200, current step 160 and timeMin 50, only 40 steps are left, so
				// the job is refused.
				if ((new Integer(job.get(3).toProlog())-currentStep) < timeMin){
					println("job end:"+new Integer(job.get(3).toProlog())+", current step:"+currentStep);
					println("Not enough time left until job gets cancelled!");
					return false;
				}
			}
		}
			
			int reward = new Integer((job.get(4)).toProlog());
			int cost = 0;
			int lowestCost = 0;
			String cheapestShop = "shop1";
			int costForBuyAssembledItems = 0;
			String workshopForJob = "";
			println("workshopForJob="+workshopForJob);
			LinkedList<Parameter> storageForJob = new LinkedList<Parameter>();
			// storageForJob stays an empty list when no storage percept matches the job's storage.
			for (LinkedList<Parameter> storage : storages){
				if (storage.get(0).toString().equals(job.get(1).toString())){
					storageForJob = storage;
					println("storage="+storageForJob);
					break;
				}
			}
			
			// In time-first mode the workshop with the shortest route to the job's storage is
			// used; otherwise the cheapest workshop found at step 1.
			if (!costsBeforeTime){
		        workshopForJob = getClosestFacilityToFacilityGraphHopper(workshops,storageForJob);
			}else{
				workshopForJob = cheapestWorkshop.get(0).toString();
			}
			println("workshopForJob="+workshopForJob);
			println("jobConditions= "+checkJobConditions);
			if (checkJobConditions){
				// cost sums amount times unit cost for each required item; two of an item costing
				// 120 plus one costing 300 give 540.
				for (Parameter jobProduct : jobProducts){
					LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
					cost += Integer.parseInt(jobProductInfo.get(2))*getCostOfProductWithWorkshop(jobProductInfo.get(1).toString(),workshopForJob); 
				}
				
				println("cost = "+cost);
				
				println("reward = "+reward);
				// A total of 0 is treated as a failed price lookup and refuses the job.
				if (cost == 0){
					println("Error: could not calculate cost!");
					writeInLog("CheckJob Error: could not calculate cost!");
					return false;
				}
				
				// With reward 1000, cost 950 and jobSafetyFactor 100, 1050 exceeds 1000, so the
				// job is refused.
				if (cost+jobSafetyFactor > reward){
					println("Do not take job! Reward too small!");
					return false;
				}else{
					println("Take job!");
				}
				
			}
			
			// The other purchasing mode is priced by flipping buyAssembledItems for this loop and
			// setting it back afterwards; the result is only logged.
			if (!buyAssembledItems){ //calculate costs for the other option
				buyAssembledItems = true;
				for (Parameter jobProduct : jobProducts){
					LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
					costForBuyAssembledItems += Integer.parseInt(jobProductInfo.get(2))*getCostOfProductWithWorkshop(jobProductInfo.get(1).toString(),workshopForJob); 
				}
				
				println("cost = "+cost);
				buyAssembledItems = false;
			}else{
				buyAssembledItems = false;
				for (Parameter jobProduct : jobProducts){
					LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
					costForBuyAssembledItems += Integer.parseInt(jobProductInfo.get(2))*getCostOfProductWithWorkshop(jobProductInfo.get(1).toString(),workshopForJob); 
				}
				
				println("cost = "+cost);
				buyAssembledItems = true;
			}
			
			//Get all my agents
			LinkedList<LinkedList<String>> myAgents = new LinkedList<LinkedList<String>>();
			if (!teamMode){
				// A fresh row list sorted by descending speed, so divideItems tries the fastest
				// agents first.
				myAgents = getListOfAgents();
				myAgents = sortAgentsByRole(myAgents);
				
				for (LinkedList<String> myAgent : myAgents){
					//Add the items the agent already carries
					for(Vector<String> myItem : allMyItems){
						// A carried item is appended to the row once per unit; an item reported
						// with amount 3 adds three entries.
						if (("agent"+this.getTeam()+myAgent.get(0).substring(1)).equals(myItem.get(0))){
							println("myItem:"+myItem);
							for (int i = 1; i < myItem.size(); i = i+2){
								println(myItem.get(i)+" "+myItem.get(i+1));
								for (int j = Integer.parseInt(myItem.get(i+1)); j > 0; j--){
									println("j="+j);
									myAgent.add(myItem.get(i));
									println("add "+myItem.get(i));
								}
							}
						}
					}
					//Calculate current load
					myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString());
				}
				println("My agents:");
				for (LinkedList<String> myAgent : myAgents){
					println(myAgent);
				}
			}else{//TeamMode
				LinkedList<LinkedList<LinkedList<String>>> jobAgentTeams = getAgentTeams(allMyAgents);
				// Team mode plans only with the rows of the given sub-team.
				myAgents = jobAgentTeams.get(team);
				
				println("all my items:");
				for (Vector<String> myItem : allMyItems){
					println(myItem.toString());
				}
				
				for (LinkedList<String> myAgent : myAgents){
					//Add the items the agent already carries
					for(Vector<String> myItem : allMyItems){
						if (("agent"+this.getTeam()+myAgent.get(0).substring(1)).equals(myItem.get(0))){
							for (int i = 1; i < myItem.size(); i = i+2){
								for (int j = Integer.parseInt(myItem.get(i+1)); j > 0; j--){
									myAgent.add(myItem.get(i));
								}
							}
						}
					}
					//Calculate current load
					myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString());
				}
				println("My agents:");
				for (LinkedList<String> myAgent : myAgents){
					println(myAgent);
				}
				println("allMyAgents:");
				for (LinkedList<String> myAgent : allMyAgents){
					println(myAgent);
				}
			}
			
			//Check Cooperation option
			int cooperation = 0;
			// cooperation is taken from the field for this agent's team.
			if(this.getTeam().equals("A")){
				cooperation = cooperationA;
			}else{
				cooperation = cooperationB;
			}
			println("cooperation= "+cooperation);
			int volume = 0;
			if (cooperation == 0 || cooperation == 1){
				//Option 0: One agent has to be able to do all operations
				LinkedList<String> allTools = new LinkedList<String>();
				// Every tool needed anywhere in the product trees is collected; an agent counts as
				// capable when each of them appears in its row from index 7.
				for (Parameter jobProduct : jobProducts){
					LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
					LinkedList<String> jobProductTools = getTools(jobProductInfo.get(1));
					for (String jobProductTool : jobProductTools){
						allTools.add(jobProductTool);
					}
				}
				LinkedList<LinkedList<String>> capableAgents = new LinkedList<LinkedList<String>>();
				for (LinkedList<String> myAgent : myAgents){
					boolean capability = false;
					for(String tool : allTools){
						for (int i = 7; i < myAgent.size()-1; i++){
							if (myAgent.get(i).equals(tool)){
								capability = true;
								break;
							}
							capability = false;
						}
						if (!capability){
							break;
						}
					}
					if (capability){
						capableAgents.add(myAgent);	
					}
				}
				if (capableAgents.isEmpty()){
					println("Job is not executable with cooperation level 0!");
					if (cooperation == 0){
						println("return false");
					}
				}else{
					for (Parameter jobProduct : jobProducts){
		    			LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
		    			volume += Integer.parseInt(jobProductInfo.get(2)) * getVolumeOfComponents(jobProductInfo.get(1));
		    		}
					
	    			for (LinkedList capableAgent : capableAgents){
	    		    }
				}
			}
			if (cooperation == 1 || cooperation == 2){
				//Option 2: Multiple agents can combine
				for (Parameter jobProduct : jobProducts){
	    			LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
	    			volume += Integer.parseInt(jobProductInfo.get(2)) * getVolumeOfComponents(jobProductInfo.get(1));
	    		}
				
				int teamCapacity = 0;
	    		// teamCapacity sums the load capacities at index 5 and decides only which message
	    		// is printed.
	    		for (LinkedList<String> myAgent : myAgents){
	    			if (myAgent.size() > 5){
		    			teamCapacity += Integer.parseInt(myAgent.get(5));
	    			}
	    		}
	    		
	    		if (teamCapacity <= volume){
	    			println("Multiple trips needed!");
	    		}else{
	    			println("All in one go!");
	    		}
	    		
	    		//Define Plans
	    		boolean productsEmpty = false;
	    		LinkedList<LinkedList<Vector<String>>> agentPlans = new LinkedList<LinkedList<Vector<String>>>();
	    		LinkedList<Vector<String>> plans;
	    		// agentPlans holds one list per agent whose first entry is just the agent's name;
	    		// createPlan finds the list by that name.
	    		for (LinkedList<String> myAgent : myAgents){
	    			Vector<String> plan = new Vector<String>();
	        		plan.add(myAgent.get(0));
	        		plans = new LinkedList<Vector<String>>();
	        		plans.add(plan);
	        		agentPlans.add(plans);
	    		}
	    		
				LinkedList<LinkedList<String>> jobProductList = new LinkedList<LinkedList<String>>();
				for (Parameter jobProduct : jobProducts){
					LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
					jobProductList.add(jobProductInfo);
				}
				int currentAgent = 0;
				int currentTrip = 0;
				String assembler = "none";
				String currentMaterial = "none";
				String jobID = job.get(0).toString();
				String storage = job.get(1).toString();
				// Every agent first gets a "no action" plan, which becomes plan 1; executeJob
				// never pushes plan 1, so it marks the end of an agent's list.
				for (LinkedList<String> myAgent : myAgents){
					Vector<String> plan = new Vector<String>();
					plan.add(myAgent.get(0));
					plan.add("no action");
					plan.add("no parameters");
					plan.add("no parameters");
					plan.add("no parameters");
					createPlan(agentPlans, plan);
				}
				
				//Recursion:
				//Start at top level with no assembler
				//Check which items an agent can use and remove them from the list
				//If the item is assembled: divideItems on its components
				if (!divideItems(jobProductList, myAgents, agentPlans, currentAgent, currentTrip, workshopForJob, assembler, currentMaterial, jobID, storageForJob.get(0).toString())){
					// divideItems returns false when some unit cannot be placed with any agent,
					// and in that case no plans are sent.
					println("Job cannot be completed!");
					return false;
				}
	    		//Convert Plans into beliefs
				for (LinkedList<Vector<String>> plans2 : agentPlans){
					// Plan 0 is the bare name and is skipped; from plan 1 on, each plan becomes a
					// belief "plan"+number holding job id, number, then the plan vector.
					int planNumber = 0;
		    		for (Vector<String> plan : plans2){
		    			Vector<String> parameters = new Vector<String>();
		    			parameters.add(job.get(0).toString());
		    			parameters.add(new Integer(planNumber).toString());
		    			for (int i=0; i<plan.size(); i++){
		    				parameters.add(plan.get(i));
		    			}
		    			if (planNumber != 0){
		    				LogicBelief belief = new LogicBelief("plan"+planNumber,parameters);
		    				// The planner adds its own plans directly and messages the others to
		    				// "agent"+team+row name after its first character.
		    				if (this.getName().equals("agent"+this.getTeam()+plans2.get(0).get(0).substring(1))){
		    					this.addBelief(belief);
		    					println("belief add "+this.getName()+" "+(parameters.get(3))+" "+(parameters.get(4)));
		    					if (parameters.get(3).equals("assemble") || parameters.get(3).equals("assist_assemble")){
		    						println("parameters: "+parameters.subList(4, parameters.size()));
		    					}else if (parameters.get(3).equals("buy")){
		    						println("amount="+parameters.get(5));
		    					}
		    				}else{
		    					this.sendMessage(belief, "agent"+this.getTeam()+plans2.get(0).get(0).substring(1));				
		    					println("belief send "+"agent"+this.getTeam()+plans2.get(0).get(0).substring(1)+" "+(parameters.get(3))+" "+(parameters.get(4)));
		    					if (parameters.get(3).equals("assemble") || parameters.get(3).equals("assist_assemble")){
		    						println("parameters: "+parameters.subList(4, parameters.size()));
		    					}else if (parameters.get(3).equals("buy")){
		    						println("amount="+parameters.get(5));
		    					}
		    				}
		    			}
		    			planNumber++;
		    		}
				}
				// Reported carried items are cleared once a plan has used them; agents report
				// again when their job ends.
				allMyItems.clear();
				writeInLog("job info:","job id = "+job.get(0),"reward = "+job.get(4),"required = "+job.get(5),"estimated costs = "+cost,
	    				"estimated cost for buyAssembledItems = "+costForBuyAssembledItems,"money = "+money);
				//Output for comparison with costsbeforetime 
				println("job info:");
	    		println("job id = "+job.get(0));
	    		println("reward = "+job.get(4));
	    		println("required = "+job.get(5));
	    		if (buyAssembledItems){
	    			println("estimated cost for buyAssembledItems = "+cost);
	    			println("estimated costs = "+costForBuyAssembledItems);
	    		}else{
	    			println("estimated costs = "+cost);
	    			println("estimated cost for buyAssembledItems = "+costForBuyAssembledItems);
	    		}
	    		println("money = "+money);
	    		println("step ="+currentStep);
	    		
			}	
		return true;
	}
	
	//Calculate the closest facility from facilities
	public String getClosestFacility(LinkedList<LinkedList<Parameter>> facilities){
		// Uses straight-line distance in coordinate degrees from the agent's own position. The
		// list must not be empty, since element 0 is read first, and on a tie the earlier facility
		// is kept.
		println("getClosestFacility");
		LinkedList<Parameter> closestFacility = facilities.get(0);
		println(closestFacility.get(0));
		for (int i=1; i<facilities.size(); i++){
			double latitude2 = new Double((closestFacility.get(1)).toProlog());
        	double longitude2 = new Double((closestFacility.get(2)).toProlog());
        	double latitude3 = new Double((facilities.get(i).get(1)).toProlog());
        	double longitude3 = new Double((facilities.get(i).get(2)).toProlog());
        	double distance1 = 0;
        	double distance2 = 0;
        	//simplified euclidean distance
        	distance1 = Math.sqrt(Math.pow(this.latitude-latitude2,2)+Math.pow(this.longitude-longitude2,2));
        	distance2 = Math.sqrt(Math.pow(this.latitude-latitude3,2)+Math.pow(this.longitude-longitude3,2));
        	//nearest facility
        	if (distance2 < distance1){	
        		println("without clear");
        		closestFacility = facilities.get(i);
        	}
		}
		println("facility="+closestFacility.get(0).toString());
		return "facility="+closestFacility.get(0).toString();
	}
	
	//Calculate the facility from facilities which is closest to another facility
	public String getClosestFacilityToFacility(LinkedList<LinkedList<Parameter>> facilities, LinkedList<Parameter> facility){
		// Same comparison as getClosestFacility, measured from the given facility's coordinates
		// instead of the agent's position.
		println("getClosestFacilityToFacility");
		LinkedList<Parameter> closestFacility = facilities.get(0);
		println(closestFacility.get(0));
		double latitudeFacility = 	new Double((facility.get(1)).toProlog());						
    	double longitudeFacility = new Double((facility.get(2)).toProlog());
		for (int i=1; i<facilities.size(); i++){
			double latitude2 = new Double((closestFacility.get(1)).toProlog());
        	double longitude2 = new Double((closestFacility.get(2)).toProlog());
        	double latitude3 = new Double((facilities.get(i).get(1)).toProlog());
        	double longitude3 = new Double((facilities.get(i).get(2)).toProlog());
        	double distance1 = 0;
        	double distance2 = 0;
        	//simplified euclidean distance
        	distance1 = Math.sqrt(Math.pow(latitudeFacility-latitude2,2)+Math.pow(longitudeFacility-longitude2,2));
        	distance2 = Math.sqrt(Math.pow(latitudeFacility-latitude3,2)+Math.pow(longitudeFacility-longitude3,2));
        	//nearest facility
        	if (distance2 < distance1){	
        		println("without clear");
        		closestFacility = facilities.get(i);
        	}
		}
		println("facility="+closestFacility.get(0).toString());
		return "facility="+closestFacility.get(0).toString();
	}
	
	/**
	 * Walks the list to position i and returns that parameter, or null when the list is shorter.
	 */
	public Parameter getParam(ParameterList list, int i){
		int j = 0;
		for (Parameter l: list){
			if (j == i)
				return l;
			j++;
		}
		println("This is actually an IndexOutOfBoundsException!");
		return null;
	}
	
	/**
	 * Counts the parameters by iterating over the list.
	 */
	public int sizeParam(ParameterList list){
		int j = 0;
		for (Parameter l: list){
			j++;
		}
		return j;
	}
	
	/**
	 * Copies the elements from startIndex up to, but not including, endIndex; it is used to take
	 * the carried items from numberOfTools+8 to the end of a row.
	 */
	public LinkedList<String> getSublist(LinkedList<String> myList, int startIndex, int endIndex){
		LinkedList<String> subList = new LinkedList<String>();
		for (int i = startIndex; i < endIndex; i++){
			subList.add(myList.get(i));
		}
		return subList;
	}
	
	/**
	 * Splits "f(a,b,c)" into [f, a, b, c]. The text must contain "(" and ")", and every comma
	 * starts a new field.
	 */
	public LinkedList<String> getInfo(String param){
		LinkedList<String> list = new LinkedList<String>();
		int idxBracket = param.indexOf("(");
		list.add(param.substring(0,idxBracket));
		param = param.substring(idxBracket+1);
		for( int idxComma = param.indexOf(","); idxComma != -1; idxComma = param.indexOf(",")){
			list.add(param.substring(0,idxComma));
			param = param.substring(idxComma+1);
		}
		idxBracket = param.indexOf(")");
		list.add(param.substring(0,idxBracket));	
		return list;
	}
	
	/**
	 * Price, at field 2 of an item entry, at the shop the agent stands in, read from the shop
	 * percept; returns 0 when that shop does not sell the item.
	 */
	public int getCost(String item){
		int cost = 0;
		for (LinkedList<Parameter> shop : shops){
			if (shop.get(0).toString().equals(inFacility)){
				ParameterList availableItems = (ParameterList)shop.get(3);
				for (Parameter availableItem : availableItems){
					LinkedList<String> availableItemInfo = this.getInfo(availableItem.toString());
					if (availableItemInfo.get(1).equals(item)){
						cost = Integer.parseInt(availableItemInfo.get(2)); 
						return cost;
					}
				}
			}
		}
		println("Item not available!");
		return cost;
	}
	
	/**
	 * Price read from shop beliefs; shop carries the "facility=" prefix and item entries start at
	 * index 3. Returns 0 when the shop or the item is unknown.
	 */
	public int getCost(String item,String shop){
		int cost = 0;
		println("item="+item+" shop="+shop);
		for (Vector<String> shopBelief : shopBeliefs){
			if (("facility="+shopBelief.get(0)).equals(shop)){
				for (int i = 3; i<shopBelief.size(); i++){
					LinkedList<String> availableItem = this.getInfo(shopBelief.get(i));
					if (availableItem.get(1).equals(item)){
						cost = Integer.parseInt(availableItem.get(2)); 
						return cost;
					}
				}
			}
		}
		println("Item not available!");
		return cost;
	}
	
	/**
	 * Component entries are parsed by getInfo, so index 1 is the item name and index 2 the amount;
	 * the result is empty for base items and for unknown names.
	 */
	public LinkedList<LinkedList<String>> getComponents(String item){
		//Check which components are necessary to build an item
		LinkedList<LinkedList<String>> components = new LinkedList<LinkedList<String>>();
		for (LinkedList<Parameter> product : this.products){
			if (product.get(0).toString().equals(item)){
				if (product.get(2).equals(null)){
					return components;
				}
				ParameterList productComponents = (ParameterList)product.get(2);
				for (Parameter component : productComponents){
					LinkedList<String> componentInfo = this.getInfo(component.toString());
					components.add(componentInfo);
				}
			}
		}
		return components;
	}
	
	/**
	 * Volume is product parameter 1; it is 0 for a name that no product percept has.
	 */
	public int getVolume(String item){
		println("getVolume:"+item);
		int volume = 0;
		for (LinkedList<Parameter> product : this.products){
			if (product.get(0).toString().equals(item)){
				volume = new Integer((product.get(1)).toProlog());	
				return volume;
			}
		}
		println("There is no such item!");
		return volume;
	}
	
	/**
	 * A base item uses its own volume; an assembled item sums amount times component volume,
	 * recursively. An item made of 2 units of volume 5 and 1 of volume 3 gives 13, whatever its
	 * own listed volume.
	 */
	public int getVolumeOfComponents(String myProduct){
		int volume = 0;
		if(this.getComponents(myProduct).isEmpty()){
			volume = this.getVolume(myProduct);
			return volume;
		}
		LinkedList<LinkedList<String>> components = this.getComponents(myProduct);
		for (LinkedList<String> component : components){
			volume += Integer.parseInt(component.get(2)) * this.getVolumeOfComponents(component.get(1));
		}
		if (volume == 0){
			println("Error!");
			if (this.getName().equals("agent"+coordinator)){
				writeInLog(this.getName()+": Volume==0!");
			}else{
				LogicBelief log = new LogicBelief("log"+this.getName(),new String[]{this.getName()+": Volume==0!"});
				this.sendMessage(log, "agent"+coordinator);
				println("send Message");	
			}
		}
		return volume;
	}
	
	/**
	 * Sums getVolume over a list of item names, one entry per unit.
	 */
	public int getVolumeOfLoad(LinkedList<String> myItems){
		println("getVolumeOfLoad");
		int volume = 0;
		for (String myItem : myItems){
			volume += this.getVolume(myItem);
			println("volume="+volume);
		}
		return volume;
	}
	
	
	
	/**
	 * Collects every name starting with "tool" in the tree of myProduct, including myProduct
	 * itself; names need at least 4 characters. A tool used in two places appears twice.
	 */
	public LinkedList<String> getTools(String myProduct){
		LinkedList<String> tools = new LinkedList<String>();
		if(this.getComponents(myProduct).isEmpty()){
			if (myProduct.substring(0, 4).equals("tool")){
				tools.add(myProduct);
			}
			return tools;
		}else{
			if (myProduct.substring(0, 4).equals("tool")){
				tools.add(myProduct);
			}
		}
		LinkedList<LinkedList<String>> components = this.getComponents(myProduct);
		for (LinkedList<String> component : components){
			LinkedList<String> componentTools = new LinkedList<String>();
			componentTools = getTools(component.get(1));
			for(String tool : componentTools){
				tools.add(tool);
			}
		}
		return tools;
	}
	
	/**
	 * Prices a product at one shop: base items by their shop price, assembled items by the highest
	 * workshop price plus their components. With workshop prices 10 and 30 and an item made of 2
	 * units at 5, the cost is 30 + 10 = 40.
	 */
	public int getCostOfProduct(String myProduct, String shop){
		int cost = 0;
		int workshopPrice = 0;
		for (LinkedList<Parameter> workshop : workshops){
			// workshopPrice ends as the highest price over all workshops.
			if (new Integer(workshop.get(3).toProlog()) >= workshopPrice){
				workshopPrice = new Integer(workshop.get(3).toProlog());
			}
		}
		if(this.getComponents(myProduct).isEmpty()){
			cost = this.getCost(myProduct,shop);
			return cost;
		}
		
		cost += workshopPrice;
		LinkedList<LinkedList<String>> components = this.getComponents(myProduct);
		for (LinkedList<String> component : components){
			cost += Integer.parseInt(component.get(2)) * this.getCostOfProduct(component.get(1),shop);
		}
		if (cost == 0){
			println("Error!");
			if (this.getName().equals("agent"+coordinator)){
				writeInLog(this.getName()+": cost==0!");
			}else{
				LogicBelief log = new LogicBelief("log"+this.getName(),new String[]{this.getName()+": cost==0!"});
				this.sendMessage(log, "agent"+coordinator);
				println("send Message");	
			}
		}
		return cost;
	}
	
	/**
	 * Base items, or every item when buyAssembledItems is set, are priced at one chosen shop.
	 * Assembled items sum their components recursively without a workshop fee. An item that no
	 * shop sells costs 0.
	 */
	public int getCostOfProductWithWorkshop(String myProduct, String workshop){
		int cost = 0;
		LinkedList<Parameter> workshopPercept = new LinkedList<Parameter>();
		// The workshop's percept is the origin for the shortest-route shop choice below; it stays
		// an empty list when no workshop matches.
		for (LinkedList<Parameter> myWorkshop : workshops){
			if (("facility="+myWorkshop.get(0).toString()).equals(workshop)){
				workshopPercept = myWorkshop;
				break;
			}
		}
		
      	println("product:"+myProduct);
      	if (this.getComponents(myProduct).isEmpty()||buyAssembledItems){//get price of item in shop and add to cost
      		String shop = "";
      		LinkedList<LinkedList<Parameter>> shopsWithItem = this.getShopsWithItem(myProduct);
      		if (shopsWithItem.isEmpty()){
      			return cost;
      		}
      		println(shopsWithItem.get(0).get(0).toString());
      		if (!costsBeforeTime){
      			// The shop is chosen by route duration from the workshop, using this agent's
      			// permissions and speed.
      			shop = getClosestFacilityToFacilityGraphHopper(shopsWithItem,workshopPercept);
      		}else{
      			shop = getCheapestShop(shopsWithItem,myProduct);
      		}
        	println("shop="+shop);
      		cost = getCost(myProduct,shop);
      		println("cost=" + cost);
      	}else{//check components of product and add up the cost
      		LinkedList<LinkedList<String>> components = this.getComponents(myProduct);
      		for (LinkedList<String> component : components){
      			cost += Integer.parseInt(component.get(2)) * this.getCostOfProductWithWorkshop(component.get(1),workshop);
      		} 
      		println("cost=" + cost);
      		if (cost == 0){
      			println("Error!");
      			if (this.getName().equals("agent"+coordinator)){
      				writeInLog(this.getName()+": cost==0!");
      			}else{
      				LogicBelief log = new LogicBelief("log"+this.getName(),new String[]{this.getName()+": cost==0!"});
      				this.sendMessage(log, "agent"+coordinator);
      				println("send Message");	
      			}
      		}
      	}
		return cost;
	}
	
	/**
	 * Recursively assigns the units of each item to agent rows. It writes buy, deliver_job,
	 * assemble and assist_assemble plans into agentPlans and updates each row's carried items and
	 * load as it goes. assembler and currentMaterial name the agent and item assembled at this
	 * level, and both are "none" at the top, where every placed unit also gets a deliver_job plan.
	 * Rows change in place, so later items see load placed by earlier ones; returns false as soon
	 * as a unit cannot be placed.
	 */
	public boolean divideItems(LinkedList<LinkedList<String>> items, LinkedList<LinkedList<String>> myAgents, 
			LinkedList<LinkedList<Vector<String>>> agentPlans, int currentAgent, int currentTrip, String workshopForJob,
			String assembler, String currentMaterial, String jobID, String storage){
		println("new recursion with material:"+currentMaterial+" and assembler:"+assembler);
		println("0currentAgent="+myAgents.get(currentAgent));
		int assemblerAgent = currentAgent;
		int counter = 0;
		LinkedList<String> participatingAgents = new LinkedList<String>();
		// The assembler is always the first participant, so its assemble plan is written before
		// any helper's in the final loop.
		participatingAgents.add(assembler);
		boolean participating = false;
		LinkedList<String> currentItems = new LinkedList<String>();
		LinkedList<LinkedList<String>> itemsForAssembling = new LinkedList<LinkedList<String>>();
		if (!assembler.equals("none")){
			LinkedList<String> assemblerItems = new LinkedList<String>();
			assemblerItems.add(assembler);
			itemsForAssembling.add(assemblerItems);
		}
		for (LinkedList<String> itemInfo : items){
			int currentItem = 0;
			// Assembled branch: each unit is placed on its own, and the agent chosen becomes the
			// assembler of that unit's components.
			if (!this.getComponents(itemInfo.get(1)).isEmpty()&&!buyAssembledItems){//assembled item
				println("assembled branch");
				int itemAmount = new Integer(itemInfo.get(2));
				println("itemAmount="+itemAmount);
				for (int i=1; i<= new Integer(itemInfo.get(2)); i++){
					println("next item");
					// The agent search starts again at the first row for every unit.
					currentAgent = 0;
					boolean useable = false;
					boolean bought = false;
					for (int a=0; a<myAgents.size(); a++){
						LinkedList<String> myAgent = myAgents.get(a);
						println("currentAgent="+myAgents.get(currentAgent));
						println(myAgents.get(currentAgent).get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
						// For a non-tool, a unit already reported as carried by this agent in
						// allMyItems is used, and its reported count is lowered by one.
						if (!allMyTools.contains(itemInfo.get(1))){
							println("amount:"+this.amountOfItemPerAgent(itemInfo.get(1), myAgent));
							this.amountOfItemPerAgent(itemInfo.get(1), myAgent);
							int amountInItems = 0;
							for(Vector<String> myItem : allMyItems){
								if (("agent"+this.getTeam()+myAgent.get(0).substring(1)).equals(myItem.get(0))){
									for (int j = 1; j < myItem.size(); j = j+2){
										if (myItem.get(j).equals(itemInfo.get(1))){
											amountInItems += Integer.parseInt(myItem.get(j+1));
										}
									}
								}
							}
							for(Vector<String> myItem : allMyItems){
								if (("agent"+this.getTeam()+myAgent.get(0).substring(1)).equals(myItem.get(0))){
									println("myItems:"+myItem.toString());
								}
							}
							if (amountInItems >= 1){
								bought = true;
								for(Vector<String> myItem : allMyItems){
									if (("agent"+this.getTeam()+myAgent.get(0).substring(1)).equals(myItem.get(0))){
										for (int j = 1; j < myItem.size(); j = j+2){
											if (myItem.get(j).equals(itemInfo.get(1))){
												myItem.set(j+1, Integer.toString(amountInItems-1));
											}
										}
									}
								}
								for(Vector<String> myItem : allMyItems){
									if (("agent"+this.getTeam()+myAgent.get(0).substring(1)).equals(myItem.get(0))){
										println("myItems:"+myItem.toString());
									}
								}
								break;
							}
						}
						// Free room is load capacity (index 5) minus current load, and an
						// assembler must also keep room for currentMaterial. With capacity 100,
						// load 60 and item volume 30, a non-assembler passes (40 ≥ 30); as
						// assembler holding a material of volume 20 it fails (20 < 30).
						if (!myAgent.get(0).equals(assembler) && Integer.parseInt(myAgent.get(5))-Integer.parseInt(myAgent.get(numberOfTools + 7)) >= this.getVolume(itemInfo.get(1))
								|| myAgent.get(0).equals(assembler) && Integer.parseInt(myAgent.get(5))-Integer.parseInt(myAgent.get(numberOfTools + 7))-this.getVolume(currentMaterial) >= this.getVolume(itemInfo.get(1))){
							// A tool is placed only with an agent whose tool slots list it; if the
							// agent already carries enough of it, the search stops there.
							if (allMyTools.contains(itemInfo.get(1))){
								println("item is "+itemInfo.get(1));
								useable = false;
								bought = false;
								for (int k = 7; k <= numberOfTools+6; k++){
									if (myAgent.get(k).equals(itemInfo.get(1))){
										useable = true;
										break;
									}
								}
								for (int l = numberOfTools+8; l<myAgent.size();l++){
									if (myAgent.get(l).equals(itemInfo.get(1))){ //Equipment is already bought
										bought = true;
										break;
									}
								}
								if (!useable){ //usable=false;
									println(myAgent.get(0)+" usable=false");
									currentAgent++;
									continue;
								}else{//usable=true
									println(myAgent.get(0)+" usable=true");
									if (bought){
										println("bought=true");
										if (itemAmount <= this.amountOfItemPerAgent(itemInfo.get(1), myAgent)){
											break;
										}
									}
								}
							}
							assemblerAgent = currentAgent;
							break;
						}
						currentAgent++;
					}
					//If no agent got enough capacity -> error
					if (currentAgent == myAgents.size()){
						println("item is too heavy or there is no agent available that can use it");
						return false;
					}
					// A unit already held needs neither buying nor assembling: at the top level it
					// gets a deliver_job plan and is removed from the row, and below the top it is
					// listed for the assembly.
					if (bought){
						println("bought=true");
						participating = false;
						println("participant?");
						for (String participant : participatingAgents){
							println("participant1");
							if (participant.equals(myAgents.get(currentAgent).get(0))){
								println("participant2");
								participating = true;
							}
						}
						if (!participating){
							println("participant3");
							participatingAgents.add(myAgents.get(currentAgent).get(0));
							LinkedList<String> myAgentItems = new LinkedList<String>();
							myAgentItems.add(myAgents.get(currentAgent).get(0));
							itemsForAssembling.add(myAgentItems);
						}
						if (currentMaterial.equals("none")){ //Topproduct
							println("deliver_job="+jobID);
							println(myAgents.get(currentAgent).get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
				    		Vector<String> secondPlan = new Vector<String>();
				    		secondPlan.add(myAgents.get(currentAgent).get(0));
				    		secondPlan.add("deliver_job");
		      		  		secondPlan.add(jobID);
		      		  		secondPlan.add(storage);
		      		  		secondPlan.add(itemInfo.get(1));
				    		createPlan(agentPlans,secondPlan);
							myAgents.get(currentAgent).remove(itemInfo.get(1));
							myAgents.get(currentAgent).set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgents.get(currentAgent),numberOfTools + 8,myAgents.get(currentAgent).size()))).toString()); //Update currentload
							println("3currentAgent="+myAgents.get(currentAgent));
							println(myAgents.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
						}else{
							for (int j=0; j<new Integer(itemInfo.get(2)); j++){
								for(LinkedList<String> myAssembleItem : itemsForAssembling){
									if ((myAssembleItem.get(0)).equals(myAgents.get(currentAgent).get(0))){
										myAssembleItem.add(itemInfo.get(1));
									}
								}
							}
						}
						// A held non-tool skips the recursion; a held tool skips it only when the
						// agent has enough units.
						if (!allMyTools.contains(itemInfo.get(1))){
							println("continue; agent has already got item");
							continue;
						}else{
							if (Integer.parseInt(itemInfo.get(2)) <= this.amountOfItemPerAgent(itemInfo.get(1), myAgents.get(currentAgent))){
								println("continue; agent has already got enough tools");
								continue;
							}
						}
					}
					println("currentAgent="+currentAgent);
					// The components are divided with the chosen agent as assembler and this item
					// as material; the recursive call writes the assemble plan and puts the
					// finished item into that agent's row.
					LinkedList<LinkedList<String>> itemComponents = this.getComponents(itemInfo.get(1));
					String newMaterial = itemInfo.get(1);
					if (!divideItems(itemComponents, myAgents, agentPlans, currentAgent, currentTrip, workshopForJob, myAgents.get(currentAgent).get(0), newMaterial, jobID, storage)){
						println("job cannot be completed!");
						return false;
					}
					participating = false;
					println("participant?");
					for (String participant : participatingAgents){
						println("participant1");
						if (participant.equals(myAgents.get(currentAgent).get(0))){
							println("participant2");
							participating = true;
						}
					}
					if (!participating){
						println("participant3");
						participatingAgents.add(myAgents.get(currentAgent).get(0));
						LinkedList<String> myAgentItems = new LinkedList<String>();
						myAgentItems.add(myAgents.get(currentAgent).get(0));
						itemsForAssembling.add(myAgentItems);
					}
					// At the top level the assembled unit is delivered by assemblerAgent and
					// removed from the row; remove drops only one occurrence.
					if (currentMaterial.equals("none")){ //Topproduct
						println("deliver_job="+jobID);
						println(myAgents.get(currentAgent).get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
			    		Vector<String> secondPlan = new Vector<String>();
			    		secondPlan.add(myAgents.get(assemblerAgent).get(0));
			    		secondPlan.add("deliver_job");
	      		  		secondPlan.add(jobID);
	      		  		secondPlan.add(storage);
	      		  		secondPlan.add(newMaterial);
			    		createPlan(agentPlans,secondPlan);
						println("new Material="+newMaterial);
						println("myAgent= "+myAgents.get(currentAgent));
						myAgents.get(currentAgent).remove(newMaterial);
						myAgents.get(currentAgent).set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgents.get(currentAgent),numberOfTools + 8,myAgents.get(currentAgent).size()))).toString()); //Update currentload
						println("9currentAgent="+myAgents.get(currentAgent));
						println("myAgent= "+myAgents.get(currentAgent));
						println(myAgents.get(currentAgent).get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
					}
				}
			}else{//buy item branch //items are distributed to filled/suitable agents starting top
				// Buy branch: rows are tried from currentAgent on. j is the row examined, while
				// currentAgent advances separately and wraps to 0.
				for (int j=currentAgent; j<myAgents.size(); j++){//Also checks if first agent can be used
					println("new agent");
					println("currentAgentNumber="+currentAgent+" j="+j);
					println("current Agent: "+myAgents.get(currentAgent).get(0)+" = myAgent: "+myAgents.get(j).get(0));
					LinkedList<String> myAgent = myAgents.get(j);
					println("itemInfo.get(1)="+itemInfo.get(1));
					println("itemInfo.get(2)="+itemInfo.get(2));
					println(myAgent.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
					println("test:"+itemInfo.get(0));
					// A non-tool reported as carried by this agent is used before anything is
					// bought.
					if (!allMyTools.contains(itemInfo.get(1))){
						println("amount:"+this.amountOfItemPerAgent(itemInfo.get(1), myAgent));
						this.amountOfItemPerAgent(itemInfo.get(1), myAgent);
						int amountInItems = 0;
						for(Vector<String> myItem : allMyItems){
							if (("agent"+this.getTeam()+myAgent.get(0).substring(1)).equals(myItem.get(0))){
								for (int i = 1; i < myItem.size(); i = i+2){
									if (myItem.get(i).equals(itemInfo.get(1))){
										amountInItems += Integer.parseInt(myItem.get(i+1));
									}
								}
							}
						}
						if (amountInItems >= 1){
							println("in item branch");
							println("number of items needed:"+Integer.parseInt(itemInfo.get(2)));
							// One unit needed and one held: it is consumed, then delivered at the
							// top level or listed for the assembly, and the search stops.
							if (Integer.parseInt(itemInfo.get(2)) <= 1){
								for(Vector<String> myItem : allMyItems){
									if (("agent"+this.getTeam()+myAgent.get(0).substring(1)).equals(myItem.get(0))){
										for (int i = 1; i < myItem.size(); i = i+2){
											if (myItem.get(i).equals(itemInfo.get(1))){
												myItem.set(i+1, Integer.toString(amountInItems-1));
											}
										}
									}
								}
								//define plan
								println("bought and participant?");
								participating = false;
								for (String participant : participatingAgents){
									println("bparticipant1");
									if (participant.equals(myAgent.get(0))){
										println("bparticipant2");
										participating = true;
									}
								}
								if (!participating){
									println("bparticipant3");
									participatingAgents.add(myAgent.get(0));
									LinkedList<String> myAgentItems = new LinkedList<String>();
									myAgentItems.add(myAgent.get(0));
									itemsForAssembling.add(myAgentItems);
								}
								if (currentMaterial.equals("none")){ //Topproduct
									println("deliver_job="+jobID);
									println(myAgent.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
						    		Vector<String> secondPlan = new Vector<String>();
						    		secondPlan.add(myAgent.get(0));
						    		secondPlan.add("deliver_job");
				      		  		secondPlan.add(jobID);
				      		  		secondPlan.add(storage);
				      		  		secondPlan.add(itemInfo.get(1));
						    		createPlan(agentPlans,secondPlan);
									myAgent.remove(itemInfo.get(1));
									myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString()); //Update currentload
									println("2currentAgent="+myAgents.get(currentAgent));
									println(myAgents.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
								}else{ //Store items for later assembly
									for(int i=0; i<new Integer(itemInfo.get(2)); i++){
										for(LinkedList<String> myAssembleItem : itemsForAssembling){
											if ((myAssembleItem.get(0)).equals(myAgent.get(0))){
												myAssembleItem.add(itemInfo.get(1));
											}
										}
									}
								}
								break;
							}else{
								println(itemInfo.get(2)+"="+amountInItems);
								// The whole needed amount is held: the reported count drops by
								// that amount and the search stops.
								if (Integer.parseInt(itemInfo.get(2)) <= amountInItems){
									for(Vector<String> myItem : allMyItems){
										if (("agent"+this.getTeam()+myAgent.get(0).substring(1)).equals(myItem.get(0))){
											for (int i = 1; i < myItem.size(); i = i+2){
												if (myItem.get(i).equals(itemInfo.get(1))){
													myItem.set(i+1, Integer.toString(amountInItems-Integer.parseInt(itemInfo.get(2))));
												}
											}
										}
									}
									if (currentMaterial.equals("none")){ //Topproduct
										println("deliver_job="+jobID);
										println(myAgent.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
							    		Vector<String> secondPlan = new Vector<String>();
							    		secondPlan.add(myAgent.get(0));
							    		secondPlan.add("deliver_job");
					      		  		secondPlan.add(jobID);
					      		  		secondPlan.add(storage);
					      		  		secondPlan.add(itemInfo.get(1));
							    		createPlan(agentPlans,secondPlan);
										myAgent.remove(itemInfo.get(1));
										myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString()); //Update currentload
										println("1currentAgent="+myAgents.get(currentAgent));
										println(myAgents.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
									}else{ //Store items for later assembly
										for(int i=0; i<new Integer(itemInfo.get(2)); i++){
											for(LinkedList<String> myAssembleItem : itemsForAssembling){
												if ((myAssembleItem.get(0)).equals(myAgent.get(0))){
													myAssembleItem.add(itemInfo.get(1));
												}
											}
										}
									}
									println("break1");
									break;
								}else{//need more items than one agent can carry
									// Held, but too few: the report is set to 0, the amount still
									// needed drops by the count of this item on the row, and this
									// agent is then tested for buying more.
									for(Vector<String> myItem : allMyItems){ 
										if (("agent"+this.getTeam()+myAgent.get(0).substring(1)).equals(myItem.get(0))){
											for (int i = 1; i < myItem.size(); i = i+2){
												if (myItem.get(i).equals(itemInfo.get(1))){
													myItem.set(i+1, "0");
												}
											}
										}
									}
									println("need more items");
									itemInfo.set(2, new Integer(Integer.parseInt(itemInfo.get(2))-this.amountOfItemPerAgent(itemInfo.get(1), myAgent)).toString());
								}
							}
						}
					} else if (allMyTools.contains(itemInfo.get(1))){
							// Tools are placed only with an agent that can use them, or with one
							// carrying it for a participant who can.
							println("item is "+itemInfo.get(1));
							boolean useable = false;
							boolean bought = false;
							// Usable means the tool appears in this row's tool slots, indices 7 to
							// numberOfTools+6.
							for (int k = 7; k <= numberOfTools+6; k++){
								println("AgentTools="+myAgent.get(k)+" item="+itemInfo.get(1));
								if (myAgent.get(k).equals(itemInfo.get(1))){
									useable = true;
									break;
								}
							}
							println("useable="+useable);
							println("numberOfTools="+numberOfTools+", "+"myAgent.size="+myAgent.size());
							for (int l = numberOfTools+8; l<myAgent.size();l++){
								println(myAgent.get(l)+" vs "+itemInfo.get(1));
								if (myAgent.get(l).equals(itemInfo.get(1))){ //Equipment is already bought
									bought = true;
									//bought and participant
									println("bought and participant?");
									participating = false;
									for (String participant : participatingAgents){
										println("bparticipant1");
										if (participant.equals(myAgent.get(0))){
											println("bparticipant2");
											participating = true;
										}
									}
									if (!participating){
										println("bparticipant3");
										participatingAgents.add(myAgent.get(0));
										LinkedList<String> myAgentItems = new LinkedList<String>();
										myAgentItems.add(myAgent.get(0));
										itemsForAssembling.add(myAgentItems);
									}
									break;
								}
							}
							println("bought="+bought);
							// A tool this agent cannot use may still be carried for a participant
							// who can; if no participant can use it, the next row is tried.
							if (!useable){ //usable=false;
								println("not useable, need help of other participants");
								useable = false;
								bought = false;
								for (LinkedList<String> anotherAgent : myAgents){
									for(String participant : participatingAgents){
										if (anotherAgent.get(0).equals(participant)){
											for (int k = 7; k <= numberOfTools+6; k++){
												if (anotherAgent.get(k).equals(itemInfo.get(1))){
													useable = true;
													break;
												}
											}
											for (int l = numberOfTools+8; l<anotherAgent.size();l++){
												if (anotherAgent.get(l).equals(itemInfo.get(1))){ //Equipment is already bought
													bought = true;
													break;
												}
											}
										}
									}
								}
								if (!useable){ //usable=false;
									println(myAgent.get(0)+" usable=false");
									currentAgent++;
									println("currentAgentNumber="+currentAgent);
									// After the last row the search wraps: currentTrip and counter
									// go up and j restarts at 0, and a second full wrap without a
									// usable agent makes the division fail.
									if (currentAgent == myAgents.size()){
										currentAgent = 0;
										currentTrip++;
										counter++;
										if (counter == 2){
											println("Error! No Agent can use the tool!");
											writeInLog(this.getName()+": DivideItems Error: No Agent can use the tool!");
											return false;
										}
										println("currentAgent="+currentAgent);
										j=-1;
										println("j="+j);
									}
									println("currentAgent="+myAgents.get(currentAgent).get(0));
									println("currentAgentNumber="+currentAgent+" j="+j);
									println("goto next agent");
									continue;
								}else{//usable=true
									println(myAgent.get(0)+" usable=true");
									counter = 0;
								}
							}
							if (bought){
								println("bought=true");
								//bought and participant
								println("bought and participant?");
								participating = false;
								for (String participant : participatingAgents){
									println("bparticipant1");
									if (participant.equals(myAgent.get(0))){
										println("bparticipant2");
										participating = true;
									}
								}
								if (!participating){
									println("bparticipant3");
									participatingAgents.add(myAgent.get(0));
									LinkedList<String> myAgentItems = new LinkedList<String>();
									myAgentItems.add(myAgent.get(0));
									itemsForAssembling.add(myAgentItems);
								}
								//define plan or just update agents
								println("number of tool needed:"+Integer.parseInt(itemInfo.get(2)));
								// With one unit needed and already bought, no purchase is planned;
								// the tool is delivered or listed for the assembly.
								if (Integer.parseInt(itemInfo.get(2)) <= 1){
									if (currentMaterial.equals("none")){ //Topproduct
										println("deliver_job="+jobID);
										println(myAgent.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
							    		Vector<String> secondPlan = new Vector<String>();
							    		secondPlan.add(myAgent.get(0));
							    		secondPlan.add("deliver_job");
					      		  		secondPlan.add(jobID);
					      		  		secondPlan.add(storage);
					      		  		secondPlan.add(itemInfo.get(1));
							    		createPlan(agentPlans,secondPlan);
										myAgent.remove(itemInfo.get(1));
										myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString()); //Update currentload
										println("4currentAgent="+myAgents.get(currentAgent));
										println(myAgents.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
									}else{ //Store items for later assembly
										for(int i=0; i<new Integer(itemInfo.get(2)); i++){
											for(LinkedList<String> myAssembleItem : itemsForAssembling){
												if ((myAssembleItem.get(0)).equals(myAgent.get(0))){
													myAssembleItem.add(itemInfo.get(1));
												}
											}
										}
									}
									println("break2");
									break;
								}else{
									println(itemInfo.get(2) + " = " + this.amountOfItemPerAgent(itemInfo.get(1), myAgent));
									if (Integer.parseInt(itemInfo.get(2)) <= this.amountOfItemPerAgent(itemInfo.get(1), myAgent)){
										if (currentMaterial.equals("none")){ //Topproduct
											println("deliver_job="+jobID);
											println(myAgent.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
								    		Vector<String> secondPlan = new Vector<String>();
								    		secondPlan.add(myAgent.get(0));
								    		secondPlan.add("deliver_job");
						      		  		secondPlan.add(jobID);
						      		  		secondPlan.add(storage);
						      		  		secondPlan.add(itemInfo.get(1));
								    		createPlan(agentPlans,secondPlan);
											myAgent.remove(itemInfo.get(1));
											myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString()); //Update currentload
											println("3currentAgent="+myAgents.get(currentAgent));
											println(myAgents.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
										}else{ //Store items for later assembly
											for(int i=0; i<new Integer(itemInfo.get(2)); i++){
												for(LinkedList<String> myAssembleItem : itemsForAssembling){
													if ((myAssembleItem.get(0)).equals(myAgent.get(0))){
														myAssembleItem.add(itemInfo.get(1));
													}
												}
											}
										}
										println("break1");
										break;
									}else{
										println("need more tools");
										itemInfo.set(2, new Integer(Integer.parseInt(itemInfo.get(2))-this.amountOfItemPerAgent(itemInfo.get(1), myAgent)).toString());
									}
									
								}
							}
					}
					println("old agent");
					println("current Agent: "+myAgents.get(currentAgent).get(0));
					println("myAgent:"+myAgent);
					println("test: "+Integer.parseInt(myAgent.get(5))+" - "+Integer.parseInt(myAgent.get(numberOfTools + 7))+" >= "+Integer.parseInt(itemInfo.get(2))+" * "+this.getVolume(itemInfo.get(1)));
					println("test: "+Integer.parseInt(myAgent.get(5))+" - "+Integer.parseInt(myAgent.get(numberOfTools + 7))+"-"+this.getVolume(currentMaterial)+" >= "+Integer.parseInt(itemInfo.get(2))+" * "+this.getVolume(itemInfo.get(1)));
					println("assembler="+assembler);
					// All units fit: they are added to the row and to this agent's assembly list,
					// a buy plan is written and the load recomputed. With capacity 100, load 20
					// and four units of volume 15, 60 ≤ 80 fits.
					if (!myAgent.get(0).equals(assembler) &&Integer.parseInt(myAgent.get(5))-Integer.parseInt(myAgent.get(numberOfTools + 7)) >= Integer.parseInt(itemInfo.get(2)) * this.getVolume(itemInfo.get(1))   || myAgent.get(0).equals(assembler) && Integer.parseInt(myAgent.get(5))-Integer.parseInt(myAgent.get(numberOfTools + 7))-this.getVolume(currentMaterial) >= Integer.parseInt(itemInfo.get(2)) * this.getVolume(itemInfo.get(1))){
						//all required items fit into the agent
						participating = false;
						println("participant?");
						for (String participant : participatingAgents){
							println("participant1");
							if (participant.equals(myAgent.get(0))){
								println("participant2");
								participating = true;
							}
						}
						if (!participating){
							println("participant3");
							participatingAgents.add(myAgent.get(0));
							LinkedList<String> myAgentItems = new LinkedList<String>();
							myAgentItems.add(myAgent.get(0));
							itemsForAssembling.add(myAgentItems);
						}
						for (int i=0; i<new Integer(itemInfo.get(2)); i++){
							myAgent.add(itemInfo.get(1));
							for(LinkedList<String> myAssembleItem : itemsForAssembling){
								if ((myAssembleItem.get(0)).equals(myAgent.get(0))){
									myAssembleItem.add(itemInfo.get(1));
								}
							}
						}
						println("my Agent size="+myAgent.size());
						myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString()); //Update currentload
						println("5currentAgent="+myAgents.get(currentAgent));
						//Define buy plan
						Vector<String> plan = new Vector<String>();
						println("buy"+itemInfo.get(1)+" "+itemInfo.get(2));
						plan.add(myAgent.get(0));
						plan.add("buy");
						plan.add(itemInfo.get(1));
						println("itemInfo.get(1)="+itemInfo.get(1));
						plan.add(itemInfo.get(2));
						println("itemInfo.get(2)="+itemInfo.get(2));
						// Shop "none" makes the buy handler choose a shop when the goal runs; the
						// workshop guides that choice.
						plan.add("none");
						plan.add(workshopForJob);
						createPlan(agentPlans,plan);
						
						currentItem++;
						if (currentMaterial.equals("none")){ //Topproduct
							println("deliver_job="+jobID);
							println(myAgent.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
				    		Vector<String> secondPlan = new Vector<String>();
				    		secondPlan.add(myAgent.get(0));
				    		secondPlan.add("deliver_job");
		      		  		secondPlan.add(jobID);
		      		  		secondPlan.add(storage);
		      		  		secondPlan.add(itemInfo.get(1));
				    		createPlan(agentPlans,secondPlan);
				    		println(myAgent.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
							// A top-level item gets a deliver_job plan, and one unit is then
							// removed from the row.
							myAgent.remove(itemInfo.get(1));
							myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString()); //Update currentload
							println("6currentAgent="+myAgents.get(currentAgent));
							println(myAgents.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
						}
						break;
					}else if (!myAgent.get(0).equals(assembler) && Integer.parseInt(myAgent.get(5))-Integer.parseInt(myAgent.get(numberOfTools + 7)) >= this.getVolume(itemInfo.get(1))|| myAgent.get(0).equals(assembler) && Integer.parseInt(myAgent.get(5))-Integer.parseInt(myAgent.get(numberOfTools + 7))-this.getVolume(currentMaterial) >= this.getVolume(itemInfo.get(1))){//agent can carry only part of the items
						// Only some units fit: the agent takes its remaining capacity divided by
						// the unit volume, rounded down, and the rest is left for the next rows.
						// Remaining 17 with volume 5 gives 3 units.
						int remainingCapacity = 0;
						if (myAgent.get(0).equals(assembler)){
							println("testA");
							remainingCapacity = Integer.parseInt(myAgent.get(5))-Integer.parseInt(myAgent.get(numberOfTools + 7))-this.getVolume(currentMaterial); //remaining capacity
						}else{
							println("testB");
							remainingCapacity = Integer.parseInt(myAgent.get(5))-Integer.parseInt(myAgent.get(numberOfTools + 7)); //remaining capacity
						}
						println("remainingCapacity = "+remainingCapacity);
						int amountForAgent = remainingCapacity / this.getVolume(itemInfo.get(1)); //amount fitting in remaining capacity
						println("amountForAgent = "+amountForAgent);
						//Updating amount reduced by amountForAgent
						itemInfo.set(2, new Integer(Integer.parseInt(itemInfo.get(2)) - amountForAgent).toString());
						println("itemInfo.get(2)="+itemInfo.get(2));
						participating = false;
						println("participant?");
						for (String participant : participatingAgents){
							println("participant1");
							if (participant.equals(myAgent.get(0))){
								println("participant2");
								participating = true;
							}
						}
						if (!participating){
							println("participant3");
							participatingAgents.add(myAgent.get(0));
							LinkedList<String> myAgentItems = new LinkedList<String>();
							myAgentItems.add(myAgent.get(0));
							itemsForAssembling.add(myAgentItems);
						}
						for (int i=0; i<new Integer(amountForAgent); i++){
							myAgent.add(itemInfo.get(1));
							for(LinkedList<String> myAssembleItem : itemsForAssembling){
								if ((myAssembleItem.get(0)).equals(myAgent.get(0))){
									myAssembleItem.add(itemInfo.get(1));
								}
							}
						}
						myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString()); //Update currentload
						println("7currentAgent="+myAgents.get(currentAgent));
						
						//define buy plan
						Vector<String> plan = new Vector<String>();
						println("buy "+itemInfo.get(1)+" "+amountForAgent);
						plan.add(myAgent.get(0));
						println("iteminfo="+itemInfo.get(1));
						plan.add("buy");
						plan.add(itemInfo.get(1));
						plan.add(new Integer(amountForAgent).toString());
						plan.add("none");
						plan.add(workshopForJob);
						createPlan(agentPlans,plan);
						
						currentItem++;
						if (currentMaterial.equals("none")){ //Topproduct
							println("deliver_job="+jobID);
							println(myAgent.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
				    		Vector<String> secondPlan = new Vector<String>();
				    		secondPlan.add(myAgent.get(0));
				    		secondPlan.add("deliver_job");
		      		  		secondPlan.add(jobID);
		      		  		secondPlan.add(storage);
		      		  		secondPlan.add(itemInfo.get(1));
				    		createPlan(agentPlans,secondPlan);
							myAgent.remove(itemInfo.get(1));
							myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString()); //Update currentload
							println("8currentAgent="+myAgents.get(currentAgent));
							println(myAgents.get(0)+" currentLoad= "+myAgents.get(currentAgent).get(numberOfTools + 7));
						}
					}
					//Store items after an item is distributed
					println("store items");
					// Items in currentItems go to this agent's assembly list before the next row
					// is tried.
					for(String item : currentItems){
						for(LinkedList<String> myAssembleItem : itemsForAssembling){
							if ((myAssembleItem.get(0)).equals(myAgent.get(0))){
								myAssembleItem.add(item);
							}
						}
					}
					currentItems.clear();
					// Passing the last row wraps currentAgent to 0 and counts one more trip.
					currentAgent++;
					if (currentAgent == myAgents.size()){
						currentAgent = 0;
						currentTrip++;
					}
					// Units still left after the last agent fit no agent.
					if (j == myAgents.size()-1){
						println("Error! The agents cannot carry the items!");
						writeInLog(this.getName()+": DivideItems Error: The agents cannot carry the items!");
						return false;
					}
				}
			}
		}
		// Below the top level, the participants of this assembly get their plans: helpers an
		// assist_assemble, the assembler an assemble; components are taken out of their rows.
		if (!currentMaterial.equals("none")){
			for (String participant : participatingAgents){
				println("participants: "+participatingAgents.size());
				for (LinkedList<String> myAgent : myAgents){
					println("test1");
					if ((myAgent.get(0)).equals(participant)){
						println("test2");
						if (myAgent.get(0)!=assembler){
							println("test3");
							println(myAgent.get(0));
							println("assist_assemble "+currentMaterial+" "+assembler);
							Vector<String> plan = new Vector<String>();
							plan.add(myAgent.get(0));
							plan.add("assist_assemble");
							plan.add(currentMaterial);
							plan.add(workshopForJob);
							plan.add(assembler);
							createPlan(agentPlans,plan);
							for (LinkedList<Vector<String>> plans : agentPlans){
								println("test");
								// The helper's name is appended to the assembler's latest plan
								// when that is the assemble plan for this material; these names
								// become the helper list that the assemble goal messages.
								if ((plans.get(0).get(0)).equals(assembler)){
									println(plans.get(plans.size()-1).get(1)+" = assemble && "+plans.get(plans.size()-1).get(2)+" = "+currentMaterial);
									if (plans.get(plans.size()-1).get(1).equals("assemble") && plans.get(plans.size()-1).get(2).equals(currentMaterial)){
										println("plan size= "+plans.get(plans.size()-1).size());
										plans.get(plans.size()-1).add(myAgent.get(0));
										println("plan size= "+plans.get(plans.size()-1).size());
										println("added assistant");
									}
								}
							}
							println("myAgent size= "+myAgent.size());
							for (LinkedList<String> myAgentItems : itemsForAssembling){
								if ((myAgentItems.get(0)).equals(myAgent.get(0))){
									for (int i=1; i<myAgentItems.size(); i++){
										String item = myAgentItems.get(i);
										println("item:"+item);
										println("allMyTools contains "+item+":"+allMyTools.contains(item));
										// Tools are kept by the agent after assembly, so only
										// non-tool components are removed from the row.
										if (!allMyTools.contains(item)){
											println("Assembleitem: "+item);
											myAgent.remove(item);
										}
									}
								}
							}
							println("myAgent size= "+myAgents.get(currentAgent).size());
							myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString()); //Update currentload
							println("10currentAgent="+myAgents.get(currentAgent));
						}else{
							println("assemble1");
							println(myAgent.get(0));
							println("assemble"+currentMaterial);
							Vector<String> plan = new Vector<String>();
							plan.add(myAgent.get(0));
							plan.add("assemble");
							plan.add(currentMaterial);
							plan.add(workshopForJob);
							createPlan(agentPlans,plan);
							println("items for assembling:"+itemsForAssembling);
							println("myAgent size= "+myAgent.size());
							for (LinkedList<String> myAgentItems : itemsForAssembling){
								println("myAgentItems.get(0)="+myAgentItems.get(0)+"=="+myAgent.get(0));
								if ((myAgentItems.get(0)).equals(myAgent.get(0))){
									for (int i=1; i<myAgentItems.size(); i++){
										String item = myAgentItems.get(i);
										println("Assembleitem:"+item);
										println("allMyTools contains "+item+":"+allMyTools.contains(item));
										if (!allMyTools.contains(item)){
											println("Assembleitem: "+item);
											myAgent.remove(item);
										}
									}
								}
							}
							println("myAgent size= "+myAgent.size());
							// The finished item goes into the assembler's row so that its volume
							// counts toward the load and the parent level can deliver or assemble
							// it.
							myAgent.add(currentMaterial);
							myAgent.set(numberOfTools + 7, new Integer(getVolumeOfLoad(this.getSublist(myAgent,numberOfTools + 8,myAgent.size()))).toString()); //Update currentload
							println("11currentAgent="+myAgents.get(currentAgent));
							println("myAgent size= "+myAgent.size());
						}
					}
				}
			}
			// The assembly lists belong to this level only and are cleared before returning.
			itemsForAssembling.clear();
		}
		println("end recursion with material:"+currentMaterial+" and assembler:"+assembler);
		return true;
	}
	
	/**
	 * Appends the plan to every list whose first entry's name equals the plan's agent at index 0;
	 * a plan for an agent with no list is dropped.
	 */
	public void createPlan(LinkedList<LinkedList<Vector<String>>> agentPlans, Vector<String> parameters){
		for (LinkedList<Vector<String>> plans : agentPlans){
			if ((plans.get(0).get(0)).equals(parameters.get(0))){
				plans.add(parameters);
			}
		}
	}
	
	/**
	 * Sends agents to shops, one shop each. Agents sorted by descending speed are taken from the
	 * slowest, and each gets the remaining shop with the shortest route from its position.
	 * numberOfShopBeliefs counts these assignments, which the acks must reach before jobs are
	 * priced.
	 */
	public void getShopBeliefs(){
		LinkedList<LinkedList<Parameter>> allMyShops = new LinkedList(shops);
		println("All my Shops:");
		for (LinkedList<Parameter> myShop : allMyShops){
			println(myShop.get(0));
		}
		LinkedList<LinkedList<String>> relevantAgents = new LinkedList(allMyAgents);
		relevantAgents = sortAgentsByRole(relevantAgents);
		println("sorted Agents:");
		for (LinkedList<String> relevantAgent : relevantAgents){
			println(relevantAgent.get(3)+" "+relevantAgent.get(0));
		}
		numberOfShopBeliefs = 0;
		println("1allMyShops size:"+allMyShops.size());
		// i indexes both the remaining shops and the sorted agents. With more shops than agents
		// the shops left over get no agent.
		for (int i = Math.min(allMyShops.size(), relevantAgents.size())-1 ; i>=0; i--){
			LinkedList<String> myAgent = relevantAgents.get(i);
			String closestShop = this.getClosestFacilityGraphHopper(allMyShops,myAgent.get(0));
				println("write in log");
				LogicBelief gotoShop = new LogicBelief("gotoShop",new String[] {closestShop});
				String sub = "";
				// The agent number is the row name after its first letter, one or two digits:
				// "A12" gives "12" and "A3" gives "3".
				if (myAgent.get(0).length() > 2){
					sub = myAgent.get(0).substring(1, 3);
				}else{
					sub = myAgent.get(0).substring(1, 2);
				}
				// The coordinator adds its own gotoShop belief; every other agent receives it as a
				// message.
				if ((this.getTeam()+sub).equals(coordinator)){
					//this agent is coordinator and has to add his belief
					println(myAgent.get(0)+" add belief");
					addBelief(gotoShop);
				}else{
					println("agent"+this.getTeam()+sub+" send belief");
					sendMessage(gotoShop,"agent"+this.getTeam()+sub);
				}
				numberOfShopBeliefs++;
			println("5allMyShops size:"+allMyShops.size());
			for (LinkedList<Parameter> myShop : allMyShops){
				println(closestShop+" = facility="+myShop.get(0).toString());
				// The chosen shop leaves the pool, so no two agents get the same shop.
				if (closestShop.equals("facility="+myShop.get(0).toString())){
					println("2allMyShops size:"+allMyShops.size());
					allMyShops.remove(myShop);
					println("3allMyShops size:"+allMyShops.size());
					break;
				}
			}
			println("4allMyShops size:"+allMyShops.size());
			if (allMyShops.isEmpty()){
				break;
			}
			println("All my Shops:");
			for (LinkedList<Parameter> myShop : allMyShops){
				println(myShop.get(0));
			}
		}
		if (!allMyShops.isEmpty()){
			println("There are more shops than agents!");
		}
	}
	
	/**
	 * Returns every shop percept whose item list (parameter 3) names the item; a shop that lists
	 * the item twice appears twice. An empty result is logged.
	 */
	public LinkedList<LinkedList<Parameter>> getShopsWithItem(String item){
		LinkedList<LinkedList<Parameter>> shopsWithItem = new LinkedList<LinkedList<Parameter>>();
		for (LinkedList<Parameter> myShop : shops){
			ParameterList availableItems = (ParameterList)myShop.get(3);
			for (Parameter availableItem : availableItems){
				LinkedList<String> itemInfo = this.getInfo(availableItem.toString());
				if (itemInfo.get(1).equals(item)){
					shopsWithItem.add(myShop);
					println(myShop.get(0).toString());
				}
			}
		}
		if (shopsWithItem.isEmpty()){
			println("Error! Item cannot be bought!");
			if (this.getName().equals("agent"+coordinator)){
				writeInLog(this.getName()+": Item cannot be bought!");
			}else{
				LogicBelief log = new LogicBelief("log"+this.getName(),new String[]{this.getName()+": Item cannot be bought!"});
				this.sendMessage(log, "agent"+coordinator);
				println("send Message");	
			}
		}
		return shopsWithItem;
	}
	
	/**
	 * cheapestPrice 0 means no price has been seen yet. Returns the bare shop name without the
	 * "facility=" prefix, or "" when no shop sells the item.
	 */
	public String getCheapestShop(LinkedList<LinkedList<Parameter>> shopsWithItem, String item){
		String cheapestShop = "";
		int cheapestPrice = 0;
		for (LinkedList<Parameter> myShop : shopsWithItem){
			ParameterList availableItems = (ParameterList)myShop.get(3);
			for (Parameter availableItem : availableItems){
				LinkedList<String> itemInfo = this.getInfo(availableItem.toString());
				println("itemInfo="+itemInfo);
				if (itemInfo.get(1).equals(item)){
					if (Integer.parseInt(itemInfo.get(2)) < cheapestPrice || cheapestPrice == 0){
						cheapestPrice = Integer.parseInt(itemInfo.get(2));
						cheapestShop = myShop.get(0).toString();	
					}
				}
			}
		}
		if (cheapestShop.equals("")){
			println("Item can not be bought!");
		}
		return cheapestShop;
	}
	
	/**
	 * Picks the shop where the item is bought and returns it with the "facility=" prefix, using
	 * either travel time or price.
	 */
	public String chooseShop(String myProduct, String myWorkshop){
		LinkedList<Parameter> workshopPercept = new LinkedList<Parameter>();
		for (LinkedList<Parameter> workshop : workshops){
			if (("facility="+workshop.get(0).toString()).equals(myWorkshop)){
				workshopPercept = workshop;
				println("workshop="+workshop.get(0));
				break;
			}
		}
		String myShop = "";
		LinkedList<LinkedList<Parameter>> shopsWithItem = this.getShopsWithItem(myProduct);
		if (!costsBeforeTime){
			//calculate costs for trip
			LinkedList<Parameter> destination = new LinkedList<Parameter>();
			// In time-first mode the trip ends at the workshop when an assembly follows, otherwise
			// at the storage of the current job.
			if (nextDestination.equals("workshop")){
				destination = workshopPercept;
			}else{
				println("workshop="+workshopPercept);
				destination = getFacility("facility="+currentStorage,storages);
				println("storage="+destination);
			}
			
			//estimate shortest path from agent to destination via shop
			Location location1 = new Location(this.longitude,this.latitude);
			
			double latitude2 = 	new Double((destination.get(1)).toProlog());						
	    	double longitude2 = new Double((destination.get(2)).toProlog());
			Location location2 = new Location(longitude2,latitude2);
			
			// shortestRoute 0 means no shop has been chosen yet: the first shop with a positive
			// total is taken, then any shorter one. Totals 20 and then 15 pick the second shop.
			int shortestRoute = 0;
			LinkedList<Parameter> currentShop = new LinkedList<Parameter>();
			println("number of shops with item="+shopsWithItem.size());
			for (int i = 0; i<shopsWithItem.size(); i++){
				
				double latitude3 = 	new Double((shopsWithItem.get(i).get(1)).toProlog());						
				double longitude3 = new Double((shopsWithItem.get(i).get(2)).toProlog());
				Location location3 = new Location(longitude3,latitude3);
				
				Route route2 = cityMap.getNewRoute(location1, location3, perms);
				int duration2 = route2.getRouteDuration(this.speed);
				
				Route route3 = cityMap.getNewRoute(location3, location2, perms);
				int duration3 = route3.getRouteDuration(this.speed);
				
				if (((duration2 + duration3) < shortestRoute && shortestRoute!=0) || ((duration2 + duration3) > shortestRoute && shortestRoute==0)){
					currentShop = shopsWithItem.get(i);
					shortestRoute = duration2 + duration3;
					println("shop="+currentShop.get(0));
				}
			}
			myShop = "facility="+currentShop.get(0).toString();
		}else{//cheapest shop
			myShop = "facility="+this.getCheapestShop(shopsWithItem,myProduct);
		}
		println("shop="+myShop);
		return myShop;
	}
	
	/**
	 * Insertion sort by speed (index 4), fastest first, with equal speeds kept in input order.
	 * Each row taken from index 1 on is written back as a new copy, so later changes to those rows
	 * do not reach the input list.
	 */
	public LinkedList<LinkedList<String>> sortAgentsByRole(LinkedList<LinkedList<String>> unsortedAgents){
		int numberOfAgents = allMyAgents.size();
		println("numberOfAgents="+numberOfAgents);
    	LinkedList<LinkedList<String>> sortedAgents = new LinkedList<LinkedList<String>>(unsortedAgents);   	
		LinkedList<String> currentAgent;
		//insertion sort by descending speed
		for (int i=1; i<sortedAgents.size(); i++){
			currentAgent = new LinkedList<String>(sortedAgents.get(i));
			int j = i-1;
			while (j>=0 && (Integer.parseInt(sortedAgents.get(j).get(4))<Integer.parseInt(currentAgent.get(4)))){
				sortedAgents.set(j+1,sortedAgents.get(j));
				j--;
			}
			sortedAgents.set(j+1,currentAgent);
		}
		return sortedAgents;
	}

	/**
	 * Counts the units of item in the carried part of a row, from index numberOfTools+8 on.
	 */
	public int amountOfItemPerAgent(String item,LinkedList<String> myAgent){
		int amount = 0;
		for (int i = numberOfTools + 8; i < myAgent.size(); i++){
			if (myAgent.get(i).equals(item)){
				amount++;
			}
		}
		return amount;
	}
	
	/**
	 * Compares route durations from the agent's own position with its own permissions and speed;
	 * on a tie the earlier facility is kept.
	 */
	public String getClosestFacilityGraphHopper(LinkedList<LinkedList<Parameter>> facilities){
		println("getClosestFacilityGraphHopper");
		LinkedList<Parameter> closestFacility = facilities.get(0);
		
		Location location1 = new Location(longitude,latitude);
			
		for (int i=1; i<facilities.size(); i++){
			double latitude2 = 	new Double((closestFacility.get(1)).toProlog());						
	    	double longitude2 = new Double((closestFacility.get(2)).toProlog());
			Location location2 = new Location(longitude2,latitude2);
			double latitude3 = 	new Double((facilities.get(i).get(1)).toProlog());						
			double longitude3 = new Double((facilities.get(i).get(2)).toProlog());
			Location location3 = new Location(longitude3,latitude3);
        	
        	//nearest facility
            int duration1 = 0;
            int duration2 = 0;
		    println("perms="+perms);
            Route route1 = cityMap.getNewRoute(location1, location2, perms);
            Route route2 = cityMap.getNewRoute(location1, location3, perms);
            duration1 = route1.getRouteDuration(speed);
            duration2 = route2.getRouteDuration(speed);
        	if (duration2 < duration1){	
        		closestFacility = facilities.get(i);
        	}
		}
		println("facility="+closestFacility.get(0).toString());
		return "facility="+closestFacility.get(0).toString();
	}
	
	/**
	 * If agent is not among allMyAgents, the origin stays at coordinates 0,0 with speed 1 and no
	 * permissions.
	 */
	public String getClosestFacilityGraphHopper(LinkedList<LinkedList<Parameter>> facilities, String agent){
		println("getClosestFacilityGraphHopper");
		LinkedList<Parameter> closestFacility = facilities.get(0);
		Double latitude1 = 0.0;
		Double longitude1 = 0.0;
		Set<String> agentPerms = new HashSet<String>();
		int agentSpeed = 1;
		for (LinkedList<String> myAgent : allMyAgents){
			if (myAgent.get(0).equals(agent)){
				latitude1 = Double.parseDouble(myAgent.get(1));
				longitude1 = Double.parseDouble(myAgent.get(2));
				agentSpeed = Integer.parseInt(myAgent.get(4));
				if (myAgent.get(3).equals("Drone")){
					agentPerms.add("air");
				}else{
					agentPerms.add("road");
				}
				break;
			}
		}
		Location location1 = new Location(longitude1,latitude1);
		
		for (int i=1; i<facilities.size(); i++){
			double latitude2 = 	new Double((closestFacility.get(1)).toProlog());						
	    	double longitude2 = new Double((closestFacility.get(2)).toProlog());
			Location location2 = new Location(longitude2,latitude2);
			double latitude3 = 	new Double((facilities.get(i).get(1)).toProlog());						
			double longitude3 = new Double((facilities.get(i).get(2)).toProlog());
			Location location3 = new Location(longitude3,latitude3);
        	
        	//nearest facility
            int duration1 = 0;
            int duration2 = 0;
            Route route1 = cityMap.getNewRoute(location1, location2, agentPerms);
            Route route2 = cityMap.getNewRoute(location1, location3, agentPerms);
            duration1 = route1.getRouteDuration(agentSpeed);
            duration2 = route2.getRouteDuration(agentSpeed);
        	if (duration2 < duration1){	
        		closestFacility = facilities.get(i);
        		println("closestFacility="+closestFacility.get(0));
        	}
		}
		println("facility="+closestFacility.get(0).toString());
		return "facility="+closestFacility.get(0).toString();
	}
	
	//Calculate the facility from facilities which is closest to another facility
	public String getClosestFacilityToFacilityGraphHopper(LinkedList<LinkedList<Parameter>> facilities, LinkedList<Parameter> facility){
		// Route durations are measured from the given facility, with this agent's permissions and
		// speed.
		println("getClosestFacilityToFacility");
		LinkedList<Parameter> closestFacility = facilities.get(0);
		double latitudeFacility = 	new Double((facility.get(1)).toProlog());						
    	double longitudeFacility = new Double((facility.get(2)).toProlog());
    	Location location1 = new Location(longitudeFacility,latitudeFacility);
		
		for (int i=1; i<facilities.size(); i++){
			double latitude2 = 	new Double((closestFacility.get(1)).toProlog());						
	    	double longitude2 = new Double((closestFacility.get(2)).toProlog());
			Location location2 = new Location(longitude2,latitude2);
			double latitude3 = 	new Double((facilities.get(i).get(1)).toProlog());						
			double longitude3 = new Double((facilities.get(i).get(2)).toProlog());
			Location location3 = new Location(longitude3,latitude3);
        	
        	//nearest facility
            int duration1 = 0;
            int duration2 = 0;
            Route route1 = cityMap.getNewRoute(location1, location2, perms);
            Route route2 = cityMap.getNewRoute(location1, location3, perms);
            duration1 = route1.getRouteDuration(speed);
            duration2 = route2.getRouteDuration(speed);
        	if (duration2 < duration1){	
        		closestFacility = facilities.get(i);
        		println("closestFacility="+closestFacility.get(0));
        	}
		}
		println("facility="+closestFacility.get(0).toString());
		return "facility="+closestFacility.get(0).toString();
	}
	
	/**
	 * Builds the agent rows for this team: name, latitude, longitude, role, speed, load capacity,
	 * battery capacity, one slot per known tool, then current load 0.
	 */
	public LinkedList<LinkedList<String>> getListOfAgents(){
		LinkedList<LinkedList<String>> myAgents = new LinkedList<LinkedList<String>>();
		
		// Every slot starts as the same empty list; slots of agents not seen in the entity
		// percepts keep it.
		LinkedList<String> tmp = new LinkedList<String>();
		for (int i=0; i<numberOfAgents; i++){
			myAgents.add(tmp);
		}
		for (LinkedList<Parameter> entity : entities){
			// Only entities whose team parameter matches this agent's team become rows.
			if (entity.get(1).toString().equals(this.getTeam())){	
				LinkedList<String> myAgent = new LinkedList<String>();
				
				// Entity parameters 0, 2, 3 and 4 give name, latitude, longitude and role.
				myAgent.add(entity.get(0).toString());
				myAgent.add(entity.get(2).toString());
				myAgent.add( entity.get(3).toString());
				myAgent.add(entity.get(4).toString());
				
				//Get useable tools and carrying capacity
				for (Vector<String> info : roleInfo){
					if (info.get(0).equals(myAgent.get(3))){
						// Speed, load capacity and battery capacity come from the role belief and
						// fill row indices 4 to 6.
						for (int i = 1; i < 4; i++){
							myAgent.add(info.get(i));
						}
						// One slot per tool in allMyTools order: the tool's name when the role can
						// use it, otherwise "not usable".
						for (int i=0; i<numberOfTools; i++){
							boolean usableTool = false;
							for (int j=5; j<=info.size(); j++){
								if (info.get(j-1).equals(this.allMyTools.get(i))){
									myAgent.add(info.get(j-1));
									usableTool = true;
									break;
								}
							}
							if (!usableTool){
								myAgent.add("not usable");
							}
						}
													
					}
				}	
				int currentLoad = 0;
				myAgent.add(new Integer(currentLoad).toString());
				// The row is placed by agent number, so "A3" goes to index 2; a number above
				// numberOfAgents throws.
				myAgents.set(Integer.parseInt(myAgent.get(0).toString().substring(1))-1, myAgent);
			}
		}
		return myAgents;
	}
	
	/**
	 * Forms groups of four by taking one row from each speed quarter of the sorted list, and with
	 * agentsPerTeam 8 joins every two groups. With 16 agents the picks are indices 0,4,8,12, then
	 * 0,3,6,9, then 0,2,4,6, then 0,1,2,3 of what remains, giving four groups or two teams of
	 * eight.
	 */
	public LinkedList<LinkedList<LinkedList<String>>> getAgentTeams(LinkedList<LinkedList<String>> myAgents){
		
		LinkedList<LinkedList<LinkedList<String>>> AgentTeams = new LinkedList<LinkedList<LinkedList<String>>>();
		
		LinkedList<LinkedList<String>> sortedAgents = new LinkedList<LinkedList<String>>(myAgents);
		sortedAgents = this.sortAgentsByRole(sortedAgents);
		println("sorted Agents:");
		for (LinkedList<String> sortedAgent : sortedAgents){
			println(sortedAgent.get(3)+" "+sortedAgent.get(0));
		}
		int numberOfAgents = sortedAgents.size();
		int counter = 0;
		while (numberOfAgents > 0){
			println("counter="+counter);
			LinkedList<LinkedList<String>> myAgentTeam = new LinkedList<LinkedList<String>>();
			myAgentTeam.add(sortedAgents.get(0));
			myAgentTeam.add(sortedAgents.get(numberOfAgents/4));
			myAgentTeam.add(sortedAgents.get((numberOfAgents/4)*2));
			myAgentTeam.add(sortedAgents.get((numberOfAgents/4)*3));
			for (LinkedList<String> myAgent : myAgentTeam){
				sortedAgents.remove(myAgent);
			}
			numberOfAgents = sortedAgents.size();
			// In 8-agent mode, odd rounds append their four rows to the team added in the round
			// before.
			if (agentsPerTeam == 8){
				println("8 agents per team");
				if (counter%2 == 0){
					println("add");
					AgentTeams.add(myAgentTeam);
				}else{
					for (LinkedList<String> myAgent : myAgentTeam){
						AgentTeams.getLast().add(myAgent);
					}
				}
			}else{
				println("add2");
				AgentTeams.add(myAgentTeam);
			}
			counter++;
		}
		
		for (LinkedList<LinkedList<String>> myAgentTeam : AgentTeams){
			println("myTeam");
			println("size="+myAgentTeam.size());
			// The sorted team here feeds only the printout; the team list keeps its order.
			if (myAgentTeam.size() == 8){
				myAgentTeam = this.sortAgentsByRole(myAgentTeam);
				println("Team:");
				println(myAgentTeam.get(0).get(3)+" "+myAgentTeam.get(0).get(0));
				println(myAgentTeam.get(1).get(3)+" "+myAgentTeam.get(1).get(0));
				println(myAgentTeam.get(2).get(3)+" "+myAgentTeam.get(2).get(0));
				println(myAgentTeam.get(3).get(3)+" "+myAgentTeam.get(3).get(0));
				println(myAgentTeam.get(4).get(3)+" "+myAgentTeam.get(4).get(0));
				println(myAgentTeam.get(5).get(3)+" "+myAgentTeam.get(5).get(0));
				println(myAgentTeam.get(6).get(3)+" "+myAgentTeam.get(6).get(0));
				println(myAgentTeam.get(7).get(3)+" "+myAgentTeam.get(7).get(0));
			}else{
				println("Team:");
				println(myAgentTeam.get(0).get(3)+" "+myAgentTeam.get(0).get(0));
				println(myAgentTeam.get(1).get(3)+" "+myAgentTeam.get(1).get(0));
				println(myAgentTeam.get(2).get(3)+" "+myAgentTeam.get(2).get(0));
				println(myAgentTeam.get(3).get(3)+" "+myAgentTeam.get(3).get(0));
			}
		}
		println("allMyAgents.size()="+allMyAgents.size());
		return AgentTeams;
	}
	
	/**
	 * Lists the carried items from the item percept that the job requires, except deliverItem; an
	 * unknown job id gives an empty list.
	 */
	public LinkedList<LinkedList<Parameter>> checkItems(String job,String deliverItem){
		LinkedList<LinkedList<Parameter>> storeItems = new LinkedList<LinkedList<Parameter>>();
		LinkedList<Parameter> jobParameter = new LinkedList<Parameter>();
		ParameterList jobItems = new ParameterList();
		for (LinkedList<Parameter> pricedJob : pricedJobs){
			if (pricedJob.get(0).toString().equals(job)){
				println("found job");
				jobParameter = pricedJob;
				jobItems =  (ParameterList)pricedJob.get(5);
				break;
			}
		}
		for (LinkedList<Parameter> item : items){
			if (item.get(0).toString().equals(deliverItem)){
				println("item is deliverItem");
				continue;
			}
			println("check item");
			for (Parameter jobItem : jobItems){
				LinkedList<String> jobItemInfo = this.getInfo(jobItem.toString());
				if (item.get(0).toString().equals(jobItemInfo.get(1))){
					storeItems.add(item);
					println("item has to be stored");
					break;
				}
			}
		}
		return storeItems;
	}
	
	/**
	 * Checks whether the current charge covers the trip to myFacilityName and on to the station
	 * nearest that facility. If not, it pushes a goto to the best reachable charging station above
	 * a charge goal, or a breakdown goal when none is reachable.
	 */
	public boolean checkCharge(String myFacilityName, LinkedList<LinkedList<Parameter>> facilities){
		//check distance to facility from current position
		Location location1 = new Location(longitude,latitude);
		
		// The facility is looked up by its prefixed name in the list chosen by the caller.
		LinkedList<Parameter> myFacility = getFacility(myFacilityName, facilities);
		
		double latitude2 = 	new Double((myFacility.get(1)).toProlog());						
    	double longitude2 = new Double((myFacility.get(2)).toProlog());
		Location location2 = new Location(longitude2,latitude2);
		
		//calculate distance from facility to nearest charging station
		LinkedList<Parameter> closestChargingStation = this.getFacility(this.getClosestFacilityToFacilityGraphHopper(chargingStations, myFacility),chargingStations);

		double latitude0 = 	new Double((closestChargingStation.get(1)).toProlog());						
    	double longitude0 = new Double((closestChargingStation.get(2)).toProlog());
		Location location0 = new Location(longitude0,latitude0);
    	
        int duration1 = 0;
        int duration0 = 0;
        println("perms="+perms);
        Route route1 = cityMap.getNewRoute(location1, location2, perms);
        Route route0 = cityMap.getNewRoute(location2, location0, perms);
        duration1 = route1.getRouteDuration(speed);
        duration0 = route0.getRouteDuration(speed);
        // charge/10 is treated as the steps left: charge 250 gives 25, so a 15-step trip plus 12
        // steps on to the station (27) requires recharging first.
        int stepsLeft = charge/10;
        println("duration1+duration0="+duration1+" + "+duration0);
        // This logs the facility as unreachable when twice duration0 and twice duration1 each
        // reach batteryCapacity/10; it does not change the result.
        if (duration0+duration0 >= batteryCapacity/10 && duration1+duration1 >= batteryCapacity/10){
        	if (this.getName().equals("agent"+coordinator)){
        		writeInLog(this.getName()+": cannot reach facility! Distance between "+myFacility.get(0)+" and "+closestChargingStation.get(0)+"="+duration0);
			}else{
				LogicBelief log = new LogicBelief("log"+this.getName(),new String[]{this.getName()+": cannot reach facility! Distance between "+myFacility.get(0)+" and "+closestChargingStation.get(0)+"="+duration0});
				this.sendMessage(log, "agent"+coordinator);
				println("send Message");	
			}
        }
        if (stepsLeft <= duration1+duration0){
        	int shortestRoute = 0;
        	LinkedList<Parameter> myChargingStation = new LinkedList<Parameter>();
        	println("number of chargingstations="+chargingStations.size());
        	// Stations more than charge/10 steps from the agent are skipped; among the rest, the
        	// one with the smallest agent-to-station plus station-to-facility time wins.
        	for (int i = 0; i<chargingStations.size(); i++){
	        	double latitude3 = 	new Double((chargingStations.get(i).get(1)).toProlog());						
				double longitude3 = new Double((chargingStations.get(i).get(2)).toProlog());
				Location location3 = new Location(longitude3,latitude3);
				
				Route route2 = cityMap.getNewRoute(location1, location3, perms);
				int duration2 = route2.getRouteDuration(this.speed);
				println("charge/10="+charge/10);
				println("chargingStation="+chargingStations.get(i));
				println("duration2="+duration2);
				if (duration2 > charge/10){
					continue;
				}
				
				Route route3 = cityMap.getNewRoute(location3, location2, perms);
				int duration3 = route3.getRouteDuration(this.speed);
				
				if (((duration2 + duration3) < shortestRoute && shortestRoute!=0) || ((duration2 + duration3) > shortestRoute && shortestRoute==0)){
					myChargingStation = chargingStations.get(i);
					shortestRoute = duration2 + duration3;
					println("chargingStation="+myChargingStation.get(0));
				}
			}
        	// No station is reachable: a breakdown goal is pushed and false returned.
        	if (shortestRoute == 0){
        		println("too far from chargingstation!");
        		LogicGoal breakdown = new LogicGoal("breakdown");
        		this.addMyGoal(breakdown);
        		return false;
        	}
        	// charge is pushed first and goto above it, so the agent travels to the station and
        	// then charges.
        	LogicGoal recharge = new LogicGoal("charge");
    		this.addMyGoal(recharge);
        	LogicGoal gotoChargingStation = new LogicGoal("goto",new String[]{"facility="+myChargingStation.get(0).toString()});
    		this.addMyGoal(gotoChargingStation);
    		println("goto "+myChargingStation);
    		return true;
        }
        println("goto "+ myFacilityName);
        return true;
	}
	
	/**
	 * Finds a facility by its "facility="-prefixed name; returns an empty list when none matches.
	 */
	public LinkedList<Parameter> getFacility(String myFacilityName, LinkedList<LinkedList<Parameter>> facilities){
		LinkedList<Parameter> myFacility = new LinkedList<Parameter>();
		for (LinkedList<Parameter> facility : facilities){
			println("facility="+facility.get(0).toString()+" = "+myFacilityName);
			if (("facility="+facility.get(0).toString()).equals(myFacilityName)){
				myFacility = facility;
				break;
			}
		}
		return myFacility;
	}
	
	/**
	 * Writes a step header followed by each info on its own line prefixed "----", flushing after
	 * each one. It does nothing unless log is set and the writer is open, which only happens on
	 * the coordinator. The header has no newline, so the first info shares its line.
	 */
	public void writeInLog(String... infos){
		if (log && out !=null){
			try {
				out.write("--Step:"+currentStep);
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (String info : infos){
		    	try {
					out.write("----"+info);
					out.write("\n");
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same output as the varargs form, for belief parameters and percept dumps held in vectors.
	 */
	public void writeInLog(Vector<String> infos){
		if (log && out !=null){
			try {
				out.write("--Step:"+currentStep);
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (String info : infos){
		    	try {
					out.write("----"+info);
					out.write("\n");
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the stack of active goals.
	 *
	 * @return The stack of active goals (intentions).
	 */
	public final Stack<LogicGoal> getMyGoalBase(){
		// The stack itself is returned, so callers push and pop the same goals that checkGoals
		// reads.
		return myGoals;
	}
		
	/**
	 * Removes the top goal from the stack of active goals.
	 */
	protected void removeMyGoal(){
		// Stack.pop throws EmptyStackException on an empty stack, so callers check isEmpty first
		// or know that a goal is there.
		myGoals.pop();
	}
	
	/**
	 * Adds a subgoal to the stack of active goals.
	 *
	 * @param goal
	 *            The subgoal to add.
	 */
	public void addMyGoal(LogicGoal goal){
		myGoals.push(goal);
	}

	/**
	 * Percepts are read in bulk through getAllPercepts in step, so this per-percept callback does
	 * nothing.
	 */
	@Override
	public void handlePercept(Percept p) {
		
		
	}
	
}
