/*
 * Drives one agent in a simulation of shops, workshops, storages, charging stations and priced
 * jobs. Each step() call parses the percepts into fields, swaps beliefs and messages with
 * teammates, and returns one action, taken either from a per-agent script file or from a stack of
 * goals. One agent, the coordinator, assigns shops to teammates, tests priced jobs with checkJob,
 * splits a job's items into per-agent plan steps with divideItems, and hands them out as numbered
 * plan beliefs. Every agent turns the plans it receives into goals, and checkGoals pops, pushes
 * and recurses over that stack until some goal yields an action. The parsed percept lists, the
 * flags and the goal stack are shared state: step() refreshes them before checkGoals reads them,
 * and route queries use the static CityMap built from the first map percept.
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
 * All state lives in instance fields, and many of them carry decisions from one step to the next
 * (goal stack, assembling, itemsStored, checkCharge), so step() must be called for every
 * simulation step in order for the goals to advance correctly.
 */
public class SmartDebugStreamAgent extends Agent {

	/**
	 * Percept log of the current simulation, reopened by createIO at each new simulation. step()
	 * only parses percepts while this writer is non-null, so if it could not be opened, every
	 * per-step list stays empty.
	 */
	private FileWriter out;
	/**
	 * Optional action script with one action per line. While it is non-null, step() returns
	 * readAction's result instead of consulting the goal stack.
	 */
	private BufferedReader in;
	/**
	 * Reader for the team config file. It is open only inside createIO and is set back to null
	 * once the whole file has been read.
	 */
	private BufferedReader teamIn;
	/**
	 * Step number seen in the previous call. A smaller incoming number marks a new simulation, and
	 * an equal one marks a repeated call within the same step.
	 */
	private int lastStep = -1;
	/**
	 * Action most recently returned. readAction resends it on repeated calls, and checkGoals
	 * compares its name with lastActionResult and lastActionParam to tell whether a multi-step
	 * action (buy, assemble, store, give...) has finished.
	 */
	private Action lastAction;

	/**
	 * Counts the simulations in this run and is part of the log file name, so each simulation gets
	 * its own log file.
	 */
	private int simCounter = 1;
	private String name = "";

	/**
	 * Directory for the per-agent logs; the file inside is named after the agent name and
	 * simCounter.
	 */
	private File logpath;
	private File logfile;

	/**
	 * File named actionconf plus the agent name. When it exists it supplies the scripted actions
	 * that readAction returns one per step.
	 */
	private File actionconf;
	/**
	 * File named teamconfig plus the team, holding key=value settings. createIO creates it empty
	 * when absent, and an empty file leaves every setting at its field default.
	 */
	private File teamconfig;

	// map
	private String map = "";
	/**
	 * Static, so every agent instance in the same JVM shares one map object. Each agent rebuilds
	 * it the first time it sees a non-empty map percept after construction or after a new
	 * simulation.
	 */
	static CityMap cityMap;
	private double lon = 0.0;
	private double lat = 0.0;
	public static long time = System.currentTimeMillis() / 1000;
	/**
	 * Travel permissions passed to the CityMap route queries for this agent: air for the Drone
	 * role, road for every other role. It is filled when the map is built.
	 */
	Set<String> perms = new HashSet<String>();

	/**
	 * Set once the CityMap has been built. It is reset at a new simulation so the next map percept
	 * rebuilds the map.
	 */
	private boolean mapReady = false;

	// percepts
	private String inFacility = "";
	/**
	 * Battery charge from the charge percept. The charge and breakdown goals end only when it
	 * equals batteryCapacity, and checkCharge compares charge/10 with route durations.
	 */
	private int charge = 500;
	private int batteryCapacity = 0;
	private double latitude = 0.0;
	private double longitude = 0.0;
	/**
	 * The result and parameter of the previous action, as strings. checkGoals matches them against
	 * the exact text it sent, such as item=X amount=N, to decide whether a buy, store, retrieve,
	 * assemble or assist has succeeded.
	 */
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

	/**
	 * Tools of this agent's role, rebuilt every step from the fifth role parameter. At step 0 they
	 * are broadcast as part of the role belief.
	 */
	private LinkedList<String> usableTools = new LinkedList<String>();

	/**
	 * Length of the simulation from the steps percept. With checkSimTimeLeft, a remaining steps -
	 * currentStep below timeMin stops job search.
	 */
	private int steps = 0;

	/**
	 * Raw entity percepts. getListOfAgents reads field 0 as id, field 1 as team, fields 2 and 3 as
	 * latitude and longitude, and field 4 as role.
	 */
	private LinkedList<LinkedList<Parameter>> entities = new LinkedList<LinkedList<Parameter>>();

	/**
	 * Priced job percepts, re-read every step. The code uses field 0 as job id, field 1 as the
	 * storage name, field 3 as the end step, field 4 as the reward and field 5 as the list of
	 * required items.
	 */
	private LinkedList<LinkedList<Parameter>> pricedJobs = new LinkedList<LinkedList<Parameter>>();
	/**
	 * Product percepts: field 0 is the name, field 1 the volume and field 2 the component list
	 * used by getComponents.
	 */
	private LinkedList<LinkedList<Parameter>> products = new LinkedList<LinkedList<Parameter>>();
	/**
	 * Shop percepts: field 0 is the name, fields 1 and 2 the coordinates and field 3 the list of
	 * offered items. getShopsWithItem and getCheapestShop read that list.
	 */
	private LinkedList<LinkedList<Parameter>> shops = new LinkedList<LinkedList<Parameter>>();
	/**
	 * Charging station percepts with name and coordinates. checkCharge searches only this list.
	 */
	private LinkedList<LinkedList<Parameter>> chargingStations = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> visibleChargingStations = new LinkedList<LinkedList<Parameter>>();
	/**
	 * Items the agent carries this step: field 0 is the item name and field 1 the amount.
	 */
	private LinkedList<LinkedList<Parameter>> items = new LinkedList<LinkedList<Parameter>>();

	/**
	 * The items list of the previous step. step() hands the old list over here instead of clearing
	 * it, so the receive and give goals can compare amounts across one step.
	 */
	private LinkedList<LinkedList<Parameter>> oldItems = new LinkedList<LinkedList<Parameter>>();
	/**
	 * Workshop percepts. Field 3 is read as the workshop's price by the cost estimates and by the
	 * cheapest-workshop choice.
	 */
	private LinkedList<LinkedList<Parameter>> workshops = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> storages = new LinkedList<LinkedList<Parameter>>();
	private LinkedList<LinkedList<Parameter>> dumps = new LinkedList<LinkedList<Parameter>>();

	/**
	 * Parameters of every shop belief, rebuilt each step: the shop name, its coordinates, then one
	 * string per offered item. getCost(item, shop) and the buy goal read the item strings from
	 * index 3 on.
	 */
	private LinkedList<Vector<String>> shopBeliefs = new LinkedList<Vector<String>>();

	/**
	 * Role beliefs, rebuilt each step: role name, speed, load capacity and battery capacity, then
	 * the role's tools from index 4 on.
	 */
	private LinkedList<Vector<String>> roleInfo = new LinkedList<Vector<String>>();

	/**
	 * Each entry is one batch of plan vectors received in one step. Each vector is [job id, plan
	 * number, agent id, action, parameters...]. The executeJob goal finds the batch for its job
	 * and turns it into goals.
	 */
	private LinkedList<LinkedList<Vector<String>>> jobPlans = new LinkedList<LinkedList<Vector<String>>>();

	/**
	 * One list per teammate, built by getListOfAgents: 0 id, 1 latitude, 2 longitude, 3 role, 4
	 * speed, 5 load capacity, 6 battery capacity, then numberOfTools tool slots holding a tool
	 * name or not usable, then the current load volume at numberOfTools+7, and carried item names,
	 * one per unit, from numberOfTools+8 on. divideItems, checkJob and the sorting code all rely
	 * on these offsets.
	 */
	private LinkedList<LinkedList<String>> allMyAgents = new LinkedList<LinkedList<String>>();
	/**
	 * Sub-teams built by getAgentTeams, used by the coordinator in team mode. A team's index is
	 * also its index in myJobs and executingJobTeams.
	 */
	private LinkedList<LinkedList<LinkedList<String>>> myAgentTeams = new LinkedList<LinkedList<LinkedList<String>>>();

	/**
	 * Item reports received by the coordinator: agent name, then pairs of item name and amount.
	 * checkJob expands them into each agent's carried-item slots and clears the list once plans
	 * have been made.
	 */
	private LinkedList<Vector<String>> allMyItems = new LinkedList<Vector<String>>();

	/**
	 * Union of charging stations and visible charging stations, rebuilt each step.
	 */
	private LinkedList<LinkedList<Parameter>> allMyChargingStations = new LinkedList<LinkedList<Parameter>>();

	// others
	private String myJob = "none";
	/**
	 * In team mode, the job id each sub-team is working on, with "0" while the team is free. One
	 * entry per team is added at step 1.
	 */
	private LinkedList<String> myJobs = new LinkedList<String>();
	/**
	 * True while a charge goal is issuing charge actions. While it holds, step() does not unwind
	 * the goal stack when the job disappears.
	 */
	private boolean recharging = false;
	/**
	 * Cooperation level per team, as read by checkJob. Levels 0 and 1 run the tool-capability
	 * check, and levels 1 and 2 run the volume estimate and the plan building.
	 */
	private int cooperationA = 1;
	private int cooperationB = 1;
	/**
	 * False picks shops and workshops by route duration; true picks them by price.
	 */
	private boolean costsBeforeTime = false;
	/**
	 * When true, assembled products are priced and planned as if they were bought whole, instead
	 * of being built from their components.
	 */
	private boolean buyAssembledItems = false;
	/**
	 * Enables the test in checkJob that compares the estimated cost plus jobSafetyFactor with the
	 * reward.
	 */
	private boolean checkJobConditions = true;
	private boolean auction = false;
	/**
	 * Union of the tools of all roles seen at step 1, in HashSet iteration order. That order
	 * defines the tool slots of every allMyAgents entry.
	 */
	private String[] allMyTools;
	/**
	 * Size of allMyTools. Every agent-list offset past the six fixed fields is computed from it,
	 * so it must not change after the agent lists are built.
	 */
	private int numberOfTools = 0;

	/**
	 * Marks that job search has started. In team mode it enables the coordinator's per-team loop;
	 * otherwise it keeps checkJobs from being pushed more than once.
	 */
	private boolean lookingForJob = false;
	/**
	 * True from the step plans arrive until the job disappears or the simulation-time check fails.
	 * While it holds, the executeJob goal keeps a wait in front of itself instead of being popped.
	 */
	private boolean executingJob = false;
	/**
	 * Per sub-team busy flags, allocated at step 1 in team mode, one per entry of myAgentTeams.
	 */
	private boolean[] executingJobTeams;
	/**
	 * Set on the assembler while it issues assemble actions, and on an assistant when an
	 * assist_assemble belief names its current assembler. Assistants keep repeating
	 * assist_assemble while it holds.
	 */
	private boolean assembling = false;
	/**
	 * Assembler id taken from the current assist_assemble goal, such as A3. It is matched by the
	 * characters after its first one against the sender name in assist_assemble beliefs.
	 */
	private String currentAssembler = "none";

	/**
	 * In team mode the coordinator splits the agents into sub-teams, and each sub-team works on
	 * one job.
	 */
	private boolean teamMode = false;
	/**
	 * With 8, getAgentTeams merges every two groups of four into one team; any other value keeps
	 * groups of four.
	 */
	private int agentsPerTeam = 8;
	private String coordinatorA = "A3";
	private String coordinatorB = "B3";
	/**
	 * Count of ack beliefs seen so far. Job search waits until it reaches numberOfShopBeliefs,
	 * that is, until every agent sent to a shop has reported its first visit.
	 */
	private int acknowledgement = 0;
	/**
	 * Number of gotoShop assignments handed out by getShopBeliefs.
	 */
	private int numberOfShopBeliefs = 0;

	/**
	 * Workshop percept with the lowest price, chosen at step 1. It is used as the job workshop
	 * when costsBeforeTime is set.
	 */
	private LinkedList<Parameter> cheapestWorkshop = new LinkedList<Parameter>();

	/**
	 * Set once deliver_job has arranged the storing of the agent's other job items, so the next
	 * pass sends deliver_job itself. It is cleared after a successful delivery.
	 */
	private boolean itemsStored = false;

	/**
	 * Set once the battery check for the current goto goal has run, so the check happens once per
	 * goto. It is cleared when the goal's facility is reached or new plans arrive.
	 */
	private boolean checkCharge = false;
	/**
	 * Ensures the item report to the coordinator is sent only once per lost job. It is cleared
	 * when new plans arrive.
	 */
	private boolean sendItems = false;
	/**
	 * Either workshop or storage, taken from the goal beneath a buy. chooseShop uses it to pick
	 * the shop on the way to that destination.
	 */
	private String nextDestination = "none";
	/**
	 * Storage of the job named by the current executeJob goal.
	 */
	private String currentStorage = "none";
	/**
	 * Jobs that failed checkJob outside team mode. They are skipped in later searches until a new
	 * simulation clears the list.
	 */
	private LinkedList<String> rejectedJobs = new LinkedList<String>();

	/**
	 * Team size from the config, 16 by default. A configured coordinator must not exceed it.
	 */
	private int numberOfAgents = 16;
	/**
	 * Entity id of the coordinator, such as A1. The agent named agent plus this id does the shop
	 * assignment and the planning.
	 */
	private String coordinator;

	/**
	 * With checkJobTimeLeft, jobs ending within timeMin steps are rejected; with checkSimTimeLeft,
	 * job search stops when fewer than timeMin steps of the simulation remain.
	 */
	private boolean checkJobTimeLeft = false;
	private boolean checkSimTimeLeft = false;

	/**
	 * Minimum number of steps that must remain, used by both time checks.
	 */
	private int timeMin = 50;

	/**
	 * Margin added to the estimated cost before it is compared with the reward.
	 */
	private int jobSafetyFactor = 0;

	/**
	 * When set, step() returns skip right after the map has been built.
	 */
	private boolean doNothing = false;

	/**
	 * Goal stack. The top goal decides the next action, and goals pushed later run first.
	 */
	protected Stack<LogicGoal> myGoals;

	/**
	 * The default coordinator, team plus 1, is set before createIO so that a coordinator line in
	 * the team config can override it.
	 */
	public SmartDebugStreamAgent(String name, String team) {
		super(name, team);
		this.name = name;

		myGoals = new Stack<LogicGoal>();

		coordinator = getTeam() + "1";

		createIO();
	}

	/**
	 * Prepares the log file, the optional action script and the team config. step() calls it again
	 * at every new simulation, after simCounter has been increased, so the log goes to a new file.
	 */
	private void createIO() {
		logpath = new File("perceptlog/" + System.currentTimeMillis() / 1000000);
		logfile = new File(logpath + "/" + name + "-" + simCounter);
		teamconfig = new File("teamconfig" + getTeam());
		actionconf = new File("actionconf" + name);

		logpath.mkdirs();

		// Missing log and config files are created empty. An empty config leaves every setting at
		// its field default.
		if (!logfile.exists()) {
			try {
				logfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!teamconfig.exists()) {
			try {
				teamconfig.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// A new simulation closes the log and the script of the one before.
			if (out != null) {
				out.close();
			}
			out = new FileWriter(logfile);
			out.write(name + " starting log at " + System.currentTimeMillis());

			if (in != null) {
				in.close();
			}
			// The script is optional. Without it, in stays null and step() uses the goal stack
			// instead.
			if (actionconf.exists()) {
				in = new BufferedReader(new FileReader(actionconf));
			}

			teamIn = new BufferedReader(new FileReader(teamconfig));

			String line;
			// Each line is key=value with all whitespace removed, so "timeMin = 30" parses as
			// timeMin=30. Lines are applied in file order, and a line without = is only reported.
			while ((line = teamIn.readLine()) != null) {
				line = line.replaceAll("\\s", "");

				int index = line.indexOf("=");

				if (index != -1) {
					String parameter = line.substring(0, index);
					String value = line.substring(index + 1, line.length());

					switch (parameter) {
					case "numberOfAgents":
						numberOfAgents = Integer.parseInt(value);
						break;
					case "coordinator":
						// The part after the first character must be a number no larger than
						// numberOfAgents. With the default 16, A12 is kept and A17 falls back to
						// team plus 1. numberOfAgents must appear earlier in the file for its
						// configured value to apply here.
						if (Integer.parseInt(value.substring(1, value.length())) <= numberOfAgents) {
							coordinator = value;
						} else {
							coordinator = new String(getTeam() + "1");
						}
						break;
					case "teamMode":
						// Only the exact text true sets a flag; any other value clears it.
						teamMode = value.matches("true");
						break;
					case "agentsPerTeam":
						agentsPerTeam = Integer.parseInt(value);
						break;
					case "checkJobConditions":
						checkJobConditions = value.matches("true");
						break;
					case "checkJobTimeLeft":
						checkJobTimeLeft = value.matches("true");
						break;
					case "checkSimTimeLeft":
						checkSimTimeLeft = value.matches("true");
						break;
					case "timeMin":
						timeMin = Integer.parseInt(value);
						break;
					case "buyAssembledItems":
						buyAssembledItems = value.matches("true");
						break;
					case "doNothing":
						doNothing = value.matches("true");
						break;
					case "jobSafetyFactor":
						jobSafetyFactor = Integer.parseInt(value);
						println("jobSafetyFactor=" + jobSafetyFactor);
						break;
					default:
						println("error: unknown parameter! parameter=" + parameter);
					}
				} else {
					println("Error in teamconfig! '=' expected!");
				}
			}

			teamIn.close();
			teamIn = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters within a call. First the percepts are parsed, then the map, shop and message
	 * beliefs are handled, then the coordinator's job selection and the intake of new plans run.
	 * Only after that does readAction or checkGoals choose the action from the refreshed state.
	 */
	@Override
	public Action step() {

		long timeStart = System.currentTimeMillis();

		// Stays true unless the step percept repeats the previous step number.
		boolean newStep = true;
		// arbeite die Wahrnehmungen ab und reagiere darauf
		if (out != null) {
			try {
				out.write("Log: ");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The per-step lists are cleared before parsing. The items list is handed over to
			// oldItems rather than cleared, so the previous step's amounts survive for the receive
			// and give goals.
			final Collection<Percept> percepts = getAllPercepts();
			entities.clear();
			pricedJobs.clear();
			products.clear();
			shops.clear();
			chargingStations.clear();
			visibleChargingStations.clear();
			allMyChargingStations.clear();
			oldItems.clear();
			// oldItems now refers to the list that items held during the last step, and items gets
			// a fresh list to fill.
			oldItems = items;
			items = new LinkedList<LinkedList<Parameter>>();
			jobsTaken.clear();
			workshops.clear();
			usableTools.clear();
			storages.clear();
			dumps.clear();

			// Each percept is written to the log and then copied into the field or list named
			// after it. Percepts with other names are logged only.
			for (Percept p : percepts) {
				try {
					out.write(p.toXML());
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (p.getName().equals("step")) {
					// A step number lower than the last one means a new simulation: the logs are
					// reopened and all beliefs, goals, plans and job flags are reset.
					int step = new Integer(p.getParameters().get(0).toProlog());
					currentStep = step;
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
					} else if (step == lastStep) {
						newStep = false;
					}
					lastStep = step;
				}

				else if (p.getName().equals("inFacility")) {
					inFacility = p.getParameters().get(0).toString();
				}

				else if (p.getName().equals("charge")) {
					charge = new Integer(p.getParameters().get(0).toProlog());
				}

				else if (p.getName().equals("lat")) {
					latitude = new Double(p.getParameters().get(0).toProlog());
				}

				else if (p.getName().equals("lon")) {
					longitude = new Double(p.getParameters().get(0).toProlog());
				}

				else if (p.getName().equals("lastActionResult")) {
					lastActionResult = p.getParameters().get(0).toString();
				}

				else if (p.getName().equals("lastActionParam")) {
					lastActionParam = p.getParameters().get(0).toString();
				}

				else if (p.getName().equals("role")) {
					role = p.getParameters().get(0).toString();
					speed = new Integer(p.getParameters().get(1).toProlog());
					loadCapacity = new Integer(p.getParameters().get(2).toProlog());
					batteryCapacity = new Integer(p.getParameters().get(3).toProlog());

					// The fifth role parameter is the tool list. usableTools was cleared above, so
					// it holds only this step's tools.
					for (Parameter param : (ParameterList) p.getParameters().get(4)) {
						usableTools.add(param.toString());
					}
				}

				else if (p.getName().equals("entity")) {
					entities.add(p.getParameters());
				}

				else if (p.getName().equals("pricedJob")) {
					pricedJobs.add(p.getParameters());
				}

				else if (p.getName().equals("product")) {
					products.add(p.getParameters());
				}

				else if (p.getName().equals("shop")) {
					shops.add(p.getParameters());
				}

				else if (p.getName().equals("jobTaken")) {
					jobsTaken.add(p.getParameters().get(0).toString());
				}

				else if (p.getName().equals("chargingStation")) {
					chargingStations.add(p.getParameters());
				} else if (p.getName().equals("visibleChargingStation")) {
					visibleChargingStations.add(p.getParameters());
				}

				else if (p.getName().equals("item")) {
					items.add(p.getParameters());
				}

				else if (p.getName().equals("workshop")) {
					workshops.add(p.getParameters());
				}

				else if (p.getName().equals("storage")) {
					storages.add(p.getParameters());
				}

				else if (p.getName().equals("dump")) {
					dumps.add(p.getParameters());
				}

				else if (p.getName().equals("map")) {
					map = p.getParameters().get(0).toString();
				}

				else if (p.getName().equals("money")) {
					money = new Integer(p.getParameters().get(0).toProlog());
				}

				else if (p.getName().equals("steps")) {
					steps = new Integer(p.getParameters().get(0).toProlog());
				}
			}
			try {
				out.write("\n \n");
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		println("number of chargingStations=" + chargingStations.size());
		println("number of visibleChargingStations=" + visibleChargingStations.size());
		// allMyChargingStations joins both station lists, while checkCharge reads only
		// chargingStations.
		allMyChargingStations = new LinkedList<LinkedList<Parameter>>(chargingStations);
		if (!(visibleChargingStations.isEmpty())) {
			for (LinkedList<Parameter> myChargingStation : visibleChargingStations) {
				allMyChargingStations.add(myChargingStation);
			}
		}

		// The map is built once per simulation, at the first step that carried a map percept. The
		// route permissions follow the role: air for Drone and road for all others.
		if (!mapReady && !map.equals("")) {
			cityMap = new CityMap(map, 0.001, 0.0002);

			if (role.equals("Drone")) {
				perms.add("air");
			} else {
				perms.add("road");
			}

			println("perms=" + perms);
			// This route is computed only so that its duration can be logged.
			Route route = cityMap.getNewRoute(new Location(longitude, latitude), new Location(-0.1368, 51.4872), perms);
			println("Found route of length " + route.getRouteDuration(1));
			mapReady = true;
		}

		if (doNothing) {
			println("do nothing");
			return lastAction = CityUtil.action("skip");
		}

		println("Team=" + getTeam());

		// Team B scans pricedJobs in reverse, so the two teams try jobs starting from opposite
		// ends of the percept list.
		if (getTeam().equals("B")) {
			Collections.reverse(pricedJobs);
		}

		// At step 0 each agent broadcasts and keeps a belief named after its role, holding role,
		// speed, load capacity, battery capacity and tools. The step-1 code builds roleInfo and
		// the agent lists from these beliefs.
		if (currentStep == 0) {
			LinkedList<String> roleParameters = new LinkedList<String>();
			roleParameters.add(role);
			roleParameters.add(new Integer(speed).toString());
			roleParameters.add(new Integer(loadCapacity).toString());
			roleParameters.add(new Integer(batteryCapacity).toString());
			for (String tool : usableTools) {
				roleParameters.add(tool);
			}
			LogicBelief roleInformation = new LogicBelief(role, roleParameters);
			broadcastBelief(roleInformation);
			addBelief(roleInformation);
			println("share info " + getName());

			if (getName().equals("agent" + coordinator)) {
				println("products:");
				for (LinkedList<Parameter> product : products) {
					println(product);
				}
				println("numberOfAgents=" + numberOfAgents);
				println("coordinator=" + coordinator);
				println("teamMode=" + teamMode);
				println("agentsPerTeam=" + agentsPerTeam);
				println("checkJobConditions=" + checkJobConditions);
			}
		}

		// Removing any belief named after the current facility and comparing the belief counts
		// shows whether a shop belief for it existed. A shop belief is named shop plus the
		// facility name from its fifth character on, so for a facility named shop3 the belief is
		// also named shop3.
		int beliefSize = getBeliefBase().size();
		println("beliefSize" + beliefSize);
		removeBeliefs(inFacility);
		println("beliefSize" + getBeliefBase().size());

		println(inFacility.substring(0, 2) + " = sh");
		// Only on the first visit, when nothing was removed, does the agent acknowledge to the
		// coordinator; the coordinator adds its own ack directly. On every visit the shop's
		// flattened percept is then broadcast and stored, so shopBeliefs holds the latest stock.
		if (inFacility.substring(0, 2).equals("sh")) {
			if (getBeliefBase().size() == beliefSize) {
				LogicBelief ack = new LogicBelief("ack" + getName(), new String[] { getName() });
				if (getName().equals("agent" + coordinator)) {
					addBelief(ack);
					println("add ack");
				} else {
					sendMessage(ack, "agent" + coordinator);
					println("send ack");
				}
			}
			// Flattens the matching shop percept: plain fields as text and list fields one entry
			// each, giving the name, the coordinates and one string per item.
			LinkedList<String> parameters = new LinkedList<String>();
			for (LinkedList<Parameter> shop : shops) {
				if (shop.get(0).toString().equals(inFacility)) {
					for (Parameter p : shop) {
						if (p instanceof ParameterList) {
							for (Parameter param : ((ParameterList) p)) {
								parameters.add(param.toString());
							}
						} else {
							parameters.add(p.toString());
						}
					}
				}
			}
			// Built even when no shop percept matched; in that case the belief carries no
			// parameters.
			LogicBelief shop = new LogicBelief("shop" + inFacility.substring(4), parameters);
			broadcastBelief(shop);
			addBelief(shop);
		}

		// Each message's belief replaces any held belief with the same predicate, so a newer
		// report overwrites an older one.
		Collection<Message> newMessages = getMessages();
		for (Message message : newMessages) {
			LogicBelief belief = (LogicBelief) message.value;
			removeBeliefs(belief.getPredicate());
			addBelief(belief);
			if (belief.getPredicate().equals("ack")) {
				println("message ack");
			}
		}

		// Beliefs are sorted by predicate. Names of five or more characters are matched by prefix
		// or by exact name, and Car, being shorter, is handled in the outer else.
		Collection<LogicBelief> beliefs = getBeliefBase();

		LinkedList<Vector<String>> currentPlans = new LinkedList<Vector<String>>();
		LinkedList<String> currentAcks = new LinkedList<String>();

		shopBeliefs.clear();
		roleInfo.clear();

		// get roleInfo and shop beliefs
		for (LogicBelief b : beliefs) {
			if (b.getPredicate().length() >= 5) {
				if (b.getPredicate().substring(0, 4).equals("shop")) {
					shopBeliefs.add(b.getParameters());
				}

				else if (b.getPredicate().substring(0, 4).equals("plan")) {
					// Plan beliefs are moved into currentPlans and removed from the belief base,
					// so each plan is taken exactly once.
					println("plan: " + b.getParameters());
					currentPlans.add(b.getParameters());
					println("currentPlansIsEmpty=" + currentPlans.isEmpty());
					removeBeliefs(b.getPredicate());
				}

				else if (b.getPredicate().substring(0, 3).equals("ack")) {
					// Every ack belief seen adds one. All of them are removed after the loop, so
					// each ack is counted only once.
					acknowledgement++;
					println("acks=" + acknowledgement);
					currentAcks.add(b.getPredicate());
				}

				else if (b.getPredicate().equals("Drone")) {
					if (currentStep == 1) {
						println("got role info drone");
					}
					roleInfo.add(b.getParameters());
				} else if (b.getPredicate().equals("Truck")) {
					if (currentStep == 1) {
						println("got role info truck");
					}
					roleInfo.add(b.getParameters());
				} else if (b.getPredicate().equals("assist_assemble")) {
					// The belief's third parameter is the assembler's agent name. From its seventh
					// character on it is compared with currentAssembler minus its first character,
					// so agentA3 and A3 both give 3.
					println("Beliefparameter=" + b.getParameters().get(2).substring(6) + " currentAssembler="
							+ currentAssembler.substring(1));
					if (b.getParameters().get(2).substring(6).equals(currentAssembler.substring(1))) {
						assembling = true;
					}
					println("assembling=" + assembling);
					println("currentAssembler=" + currentAssembler);
					removeBeliefs(b.getPredicate());
				} else if (b.getPredicate().equals("assemble_successful")) {
					// Assembling ends only when the assist_assemble goal on top names the same
					// item and workshop as the success report; otherwise the belief stays for a
					// later step.
					if (getMyGoalBase().isEmpty()) {
						println("Error! Assembling without assistant!");
					} else {
						if (getMyGoalBase().peek().getPredicate().equals("assist_assemble")
								&& getMyGoalBase().peek().getParameters().get(0).equals(b.getParameters().get(0))
								&& getMyGoalBase().peek().getParameters().get(1).equals(b.getParameters().get(1))) {
							assembling = false;
							println("assembling=" + assembling);
							removeBeliefs(b.getPredicate());
						}
					}
				} else if (b.getPredicate().equals("Motorcycle")) {
					if (currentStep == 1) {
						println("got role info motorcycle");
					}
					roleInfo.add(b.getParameters());
				} else if (b.getPredicate().equals("gotoShop")) {
					// A gotoShop assignment from the coordinator becomes a goto goal for the
					// assigned shop.
					LogicGoal gotoShop = new LogicGoal("goto", new String[] { b.getParameters().get(0) });
					addMyGoal(gotoShop);
					removeBeliefs(b.getPredicate());
				} else if (b.getPredicate().substring(0, 5).equals("items")) {
					// Item reports from teammates collect in allMyItems for the next checkJob.
					allMyItems.add(b.getParameters());
					println("items:" + b.getParameters());
					removeBeliefs(b.getPredicate());
				}
			} else if (b.getPredicate().equals("Car")) {
				if (currentStep == 1) {
					println("got role info car");
				}
				roleInfo.add(b.getParameters());
			}

		}

		println("beliefbase=" + getBeliefBase().size());
		// Acks are removed only after the loop so the belief base is not changed while it is being
		// iterated.
		for (String currentAck : currentAcks) {
			removeBeliefs(currentAck);
		}
		println("beliefbase=" + getBeliefBase().size());

		// Logs the item reports in a fixed window of steps.
		if (getName().equals("agent" + coordinator) && currentStep >= 109 && currentStep <= 119) {
			println("AllMyItems=");
			for (Vector<String> agentItems : allMyItems) {
				println(agentItems);
			}
		}

		println("lookingForJob=" + lookingForJob);
		// In team mode the coordinator runs this loop on every step once teams exist. A busy team
		// is checked for the loss of its job, and a free team tries to take a new one.
		if (getName().equals("agent" + coordinator) && teamMode && lookingForJob) {
			println("myAgentTeams.size=" + myAgentTeams.size());
			for (int team = 0; team < myAgentTeams.size(); team++) {
				println("myAgentTeams.size=" + myAgentTeams.size());
				println("team=" + team);
				LinkedList<LinkedList<String>> myAgentTeam = myAgentTeams.get(team);
				println("executingJobTeams=" + executingJobTeams);

				// myJobs holds the team's job id. If no priced job has that id any more, the team
				// is freed, and when the coordinator belongs to the team its goals are popped down
				// to and including executeJob.
				if (executingJobTeams[team]) {
					boolean available = false;
					for (int i = 0; i < pricedJobs.size(); i++) {
						LinkedList<Parameter> job = pricedJobs.get(i);
						if (job.get(0).toString().equals(myJobs.get(team))) {
							available = true;
							break;
						}
					}
					if (!available) {
						println("job was cancelled or completed by other team");
						executingJobTeams[team] = false;
						for (LinkedList<String> myAgent : myAgentTeams.get(team)) {
							if (myAgent.get(0).equals(coordinator)) {
								if (!getMyGoalBase().isEmpty()) {
									println(getMyGoalBase().peek().getPredicate());
									while (!getMyGoalBase().peek().getPredicate().equals("executeJob")) {
										removeMyGoal();
									}
									removeMyGoal();
								}
							}
						}
					} else {
						println("job still available");
					}
				} else if (!executingJobTeams[team]) {
					// A free team waits for all shop acknowledgements and for enough simulation
					// time. It then takes the first job that no team holds and that checkJob
					// accepts for this team's index.
					println("ack=" + acknowledgement + " < " + numberOfShopBeliefs);
					if (acknowledgement < numberOfShopBeliefs) {
						println("waiting for acknowledgement!");
						println("acknowledgement=" + acknowledgement);
						continue;
					}

					if (checkSimTimeLeft == true && ((steps - currentStep) < timeMin)) {
						println("sim end:" + steps + ", current step:" + currentStep);
						println("Not enough time left until simulation is over!");
						executingJob = false;
						println("executingJob = false");
						continue;
					}
					println("checkJobs");
					if (pricedJobs.isEmpty()) {
						println("skip4.2");
						println("pricedJobs: empty");
					} else {
						boolean newJob = false;
						for (int i = 0; i < pricedJobs.size(); i++) {
							LinkedList<Parameter> job = pricedJobs.get(i);
							boolean jobRejected = false;

							for (String rejectedJob : rejectedJobs) {
								println("test:" + rejectedJob + "=" + job.get(0).toString());
								if (rejectedJob.equals(job.get(0).toString())) {
									jobRejected = true;
									break;
								}
							}
							if (!jobRejected) {
								boolean taken = false;

								for (int j = 0; j < myJobs.size(); j++) {
									println(myJobs.get(j) + " = " + job.get(0));
									if (myJobs.get(j).toString().equals(job.get(0).toString())) {
										taken = true;
										break;
									}
								}
								// !taken is tested first, so checkJob, which sends plans when it
								// accepts a job, never runs for a job another team already holds.
								if (!taken && checkJob(job, team)) {
									newJob = true;
									myJobs.set(team, job.get(0).toString());
									executingJobTeams[team] = true;
									for (LinkedList<String> myAgent : myAgentTeams.get(team)) {
										if (myAgent.get(0).equals(coordinator)) {
											LogicGoal executeJob = new LogicGoal("executeJob",
													new String[] { job.get(0).toString() });
											addMyGoal(executeJob);
											LogicGoal wait = new LogicGoal("wait");
											addMyGoal(wait);
										}
									}
									break;
								}
							}
						}
						if (!newJob) {
							println("skip5.2");
						}
					}
				}
			}
		}

		println("currentPlansIsEmpty=" + currentPlans.isEmpty());

		// no new plans received
		if (currentPlans.isEmpty()) {
			// Without new plans, an agent executing a job checks whether that job is still listed.
			if (executingJob) {
				println(getName() + " executing job");
				boolean available = false;
				for (int i = 0; i < pricedJobs.size(); i++) {
					LinkedList<Parameter> job = pricedJobs.get(i);
					println(job.get(0).toString() + "==" + myJob + " : " + job.get(0).toString().equals(myJob));
					if (job.get(0).toString().equals(myJob)) {
						available = true;
						break;
					}
				}
				if (!available) {
					println("job was cancelled or completed by other team");
					// Unless the agent is recharging, goals above executeJob are popped.
					// executeJob itself stays and is removed later by the executeJob branch once
					// executingJob is false. A checkJobs goal on top is left alone.
					if (!recharging) {
						if (!getMyGoalBase().isEmpty()) {
							println(getMyGoalBase().peek().getPredicate());
							if (!getMyGoalBase().peek().getPredicate().equals("checkJobs")) {
								while (!getMyGoalBase().peek().getPredicate().equals("executeJob")) {
									removeMyGoal();
								}
							}
						}
					}

					// Carried items are reported once to the coordinator as a belief named items
					// plus the agent name, holding the name and then item, amount pairs. The next
					// checkJob uses this report.
					if (!sendItems) {
						Vector<String> myItems = new Vector<String>();
						myItems.add(getName());
						for (LinkedList<Parameter> item : this.items) {
							myItems.add(item.get(0).toString());
							myItems.add(item.get(1).toString());
						}
						LogicBelief items = new LogicBelief("items" + getName(), myItems);
						println("items=" + items.getParameters());
						if (getName().equals("agent" + coordinator)) {
							addBelief(items);
							println("add items");
						} else {
							sendMessage(items, "agent" + coordinator);
							println("send items");
						}
						executingJob = false;
						sendItems = true;
					}

					// The coordinator pauses one step before its next search.
					if (getName().equals("agent" + coordinator)) {
						println("wait");
						LogicGoal wait = new LogicGoal("wait");
						addMyGoal(wait);
					}
				} else if (recharging) {
					println("agent is recharging");
				} else {
					println("job still available");
				}
				// A checkJobs goal on top gets a wait in front of it, delaying the next search by
				// one step.
				if (!getMyGoalBase().isEmpty()) {
					if (getMyGoalBase().peek().getPredicate().equals("checkJobs")) {
						println("wait");
						LogicGoal wait = new LogicGoal("wait");
						addMyGoal(wait);
					}
				}
			} else {
				println(getName() + " has no new job");
			}
		} else {
			// New plans arrived. An executeJob goal for the plans' job is inserted beneath any
			// recharge goals, so charging finishes before the job's steps.
			println(getName() + " execute job");
			executingJob = true;
			checkCharge = false;
			sendItems = false;
			if (!getMyGoalBase().isEmpty()) {
				println("predicate=" + getMyGoalBase().peek().getPredicate());
				// A charge goal on top is lifted off, executeJob is pushed, and the charge goal is
				// put back on top.
				if (getMyGoalBase().peek().getPredicate().equals("charge")) {
					LogicGoal tmpGoal = getMyGoalBase().peek();
					println("current goal = " + tmpGoal);
					removeMyGoal();
					println("current goal = " + tmpGoal);
					LogicGoal executeJob = new LogicGoal("executeJob", new String[] { currentPlans.get(0).get(0) });
					addMyGoal(executeJob);
					addMyGoal(tmpGoal);
				} else if (getMyGoalBase().peek().getPredicate().equals("goto")
						&& getMyGoalBase().peek().getParameters().get(0).toString().substring(0, 11).equals("facility=ch")) {
					// A goto to a facility whose name starts with ch was pushed by checkCharge
					// with a charge goal beneath it. Both are lifted so that executeJob ends up
					// under them.
					LogicGoal tmpGoal = getMyGoalBase().peek();
					println("current goal = " + tmpGoal);
					removeMyGoal();
					println("current goal = " + tmpGoal);
					LogicGoal tmpGoal2 = getMyGoalBase().peek();
					println("current goal = " + tmpGoal2);
					removeMyGoal();
					println("current goal = " + tmpGoal2);
					LogicGoal executeJob = new LogicGoal("executeJob", new String[] { currentPlans.get(0).get(0) });
					addMyGoal(executeJob);
					addMyGoal(tmpGoal2);
					addMyGoal(tmpGoal);
				} else {
					println("current goal is no recharge goal");
					LogicGoal executeJob = new LogicGoal("executeJob", new String[] { currentPlans.get(0).get(0) });
					addMyGoal(executeJob);
				}
			} else {
				LogicGoal executeJob = new LogicGoal("executeJob", new String[] { currentPlans.get(0).get(0) });
				addMyGoal(executeJob);
			}
			println("filling JobPlans");
			// The whole batch is kept. executeJob finds it by the job id in its first vector.
			jobPlans.add(currentPlans);
			println("jobPlansIsEmpty=" + jobPlans.isEmpty());
		}

		// At step 1, after the step-0 role broadcasts, the code builds the cheapest workshop, the
		// tool union and the agent lists. Team mode sets up the sub-teams, and the coordinator
		// assigns shops.
		if (currentStep == 1) {

			if (getName().equals("agent" + coordinator)) {
				println("role Info:");
				for (Vector<String> info : roleInfo) {
					println(info);
				}
			}

			// With <=, the last of several equally priced workshops wins.
			int wsPrice = Integer.MAX_VALUE;
			for (LinkedList<Parameter> workshop : workshops) {
				if (new Integer(workshop.get(3).toProlog()) <= wsPrice) {
					wsPrice = new Integer(workshop.get(3).toProlog());
					cheapestWorkshop = workshop;
				}
			}

			// Tools of all roles, taken from index 4 of each role belief. Their order fixes the
			// tool slots of the agent lists built next.
			Set<String> myTools = new HashSet<String>();
			for (Vector<String> info : roleInfo) {
				for (int i = 4; i < info.size(); i++) {
					myTools.add(info.get(i));
				}
			}

			numberOfTools = myTools.size();
			allMyTools = myTools.toArray(new String[0]);

			println("numberOfTools=" + numberOfTools);
			for (int i = 0; i < allMyTools.length; i++) {
				println(allMyTools[i]);
			}

			// Needs roleInfo, numberOfTools and allMyTools from just above, which is why it comes
			// after them.
			allMyAgents = getListOfAgents();

			if (teamMode) {
				myAgentTeams = getAgentTeams(allMyAgents);
				lookingForJob = true;
				println("lookingForJob=" + lookingForJob);
				executingJobTeams = new boolean[myAgentTeams.size()];
				for (int i = 0; i < executingJobTeams.length; i++) {
					executingJobTeams[i] = false;
				}
				// Each team slot starts with job id 0, meaning free.
				for (int i = 0; i < myAgentTeams.size(); i++) {
					myJobs.add("0");
				}
			}

			if (getName().equals("agent" + coordinator)) {
				println("All my agents:");
				for (LinkedList<String> myAgent : allMyAgents) {
					println(myAgent);
				}

				// Sends agents to shops; the acks they send on arrival gate job search.
				getShopBeliefs();
			}
		}

		// A script, while present, overrides the goals. Without a script, only a new step consults
		// the goal stack, and a repeated call returns skip.
		if (in != null) {
			return readAction(newStep);
		} else if (newStep) {
			// Outside team mode the coordinator starts job search once by pushing checkJobs;
			// lookingForJob then stops any repeat.
			if (!lookingForJob && !teamMode) {
				if (getName().equals("agent" + coordinator)) {
					LogicGoal checkJobs = new LogicGoal("checkJobs");
					addMyGoal(checkJobs);
				}
				lookingForJob = true;
			}
			long timeEnd = System.currentTimeMillis();
			println("time=" + (timeEnd - timeStart) + " mili s");
			return checkGoals(newStep);
		} else {
			println("skip1");
			return lastAction = CityUtil.action("skip");
		}
	}

	/**
	 * Reads one action per call as "name" or "name param", split at the first space. A goto also
	 * pushes a goto goal. At end of input the reader is closed, the top goal (if any) is popped,
	 * and the goal stack takes over. A repeated call within the same step resends the last action.
	 */
	public Action readAction(boolean newStep) {
		if (in != null && newStep) {
			String action;
			String name = "";
			String param = "";
			try {
				if ((action = in.readLine()) == null) {
					in.close();
					in = null;
					if (!getMyGoalBase().isEmpty()) {
						removeMyGoal();
					}
					return checkGoals(newStep);
				}

				int idx = action.indexOf(" ");
				if (idx != -1) {
					name = action.substring(0, idx);
					param = action.substring(idx + 1);

					// A scripted goto is also pushed as a goal, so the goto branch of checkGoals
					// can pop it once the facility is reached after the script ends.
					if (name.equals("goto")) {
						LogicGoal gotoFacility = new LogicGoal("goto", new String[] { param });
						addMyGoal(gotoFacility);
						println("goto goal");
					}

					println(getName() + ": Executing: " + name + " " + param);
					return lastAction = CityUtil.action(name, param);
				} else {
					name = action;
					println(getName() + ": Executing: " + name);
					return lastAction = CityUtil.action(name);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (lastAction != null) {
			println("retry last action");
			return lastAction;
		} else {
			println("skip2");
			return lastAction = CityUtil.action("skip");
		}

		// Reached only when reading the script threw an IOException.
		println("skip2");
		return lastAction = CityUtil.action("skip");
	}

	/**
	 * Dispatches on the top goal. Branches that finish or expand a goal change the stack and call
	 * checkGoals again, so one call may pass through several goals before returning a single
	 * action. Each branch that returns an action also stores it in lastAction.
	 */
	public Action checkGoals(boolean newStep) {

		Stack<LogicGoal> logicGoals = getMyGoalBase();

		if (logicGoals.isEmpty()) {
			println("No goal available");

			return lastAction = CityUtil.action("skip");
		} else if (logicGoals.peek().getPredicate().equals("checkJobs")) {
			println("ack=" + acknowledgement + " < " + numberOfShopBeliefs);
			// Job search waits until every agent sent to a shop has acknowledged, so that shop
			// beliefs, and the prices taken from them, are complete.
			if (acknowledgement < numberOfShopBeliefs) {
				println("waiting for acknowledgement!");
				println("acknowledgement=" + acknowledgement);
				return lastAction = CityUtil.action("skip");
			}
			println("checkJobs");

			if (checkSimTimeLeft == true && ((steps - currentStep) < timeMin)) {
				println("sim end:" + steps + ", current step:" + currentStep);
				println("Not enough time left until simulation is over!");
				executingJob = false;
				println("executingJob = false");
				return lastAction = CityUtil.action("skip");
			}

			if (pricedJobs.isEmpty()) {
				println("skip4");
				executingJob = false;
				println("executingJob = false");
				return lastAction = CityUtil.action("skip");
			} else {
				// Jobs failing checkJob go to rejectedJobs and are not checked again. The first
				// accepted job gets executeJob with a wait on top, so this step returns skip and
				// the plans that checkJob stored or sent are read in the next step().
				for (int i = 0; i < pricedJobs.size(); i++) {
					LinkedList<Parameter> job = pricedJobs.get(i);

					if (rejectedJobs.contains(job.get(0).toString())) {
						println("job was already rejected!");
					} else {
						// Team index 0 is passed because only team mode uses it.
						if (checkJob(job, 0)) {
							LogicGoal executeJob = new LogicGoal("executeJob", new String[] { job.get(0).toString() });
							addMyGoal(executeJob);
							LogicGoal wait = new LogicGoal("wait");
							addMyGoal(wait);
							return checkGoals(newStep);
						} else {
							rejectedJobs.add(job.get(0).toString());
						}
					}
				}
				println("skip5");
				return lastAction = CityUtil.action("skip");
			}
		} else if (logicGoals.peek().getPredicate().equals("executeJob")) {
			println("executeJob");
			// The job's storage is recorded so that chooseShop can route purchases of delivered
			// items towards it.
			myJob = logicGoals.peek().getParameters().get(0);
			for (LinkedList<Parameter> job : pricedJobs) {
				if (job.get(0).toString().equals(myJob)) {
					currentStorage = job.get(1).toString();
				}
			}
			println("currentStorage=" + currentStorage);
			println("jobPlans.size=" + jobPlans.size());
			// Finds the plan batch for this job. A batch of size 1 holds only the placeholder
			// plan: executeJob is kept under a wait while the job runs, and dropped once
			// executingJob is false.
			for (LinkedList<Vector<String>> plans : jobPlans) {
				println(plans.get(0).get(0) + " == " + logicGoals.peek().getParameters().get(0));
				if (plans.get(0).get(0).equals(logicGoals.peek().getParameters().get(0))) {
					println("plans.size=" + plans.size());
					if (plans.size() == 1) {
						if (executingJob) {
							println("wait");
							LogicGoal wait = new LogicGoal("wait");
							addMyGoal(wait);
						} else {
							removeMyGoal();
						}
						println("test2");
						return checkGoals(newStep);
					} else {
						println(plans.get(0).get(0) + " == " + logicGoals.peek().getParameters().get(0));
						if (plans.get(0).get(0).equals(logicGoals.peek().getParameters().get(0))) {
							// Plans are numbered 1 to size, and plan 1 is the no action
							// placeholder. Pushing down to plan 2 leaves the lowest-numbered step
							// on top, so the steps run in plan order. With plans 1 to 4, the
							// pushes are 4, 3, 2 and plan 1 stays. The goal is plan field 3 with
							// the fields from index 4 as its parameters.
							int number = plans.size();
							// push the plan steps as goals, highest plan number first
							while (plans.size() > 1) {
								LinkedList<Vector<String>> removePlan = new LinkedList<Vector<String>>();
								for (Vector<String> plan : plans) {
									// The inner loop only matches the next expected number, so
									// out-of-order plans are picked up by further passes of the
									// while loop.
									if (plan.get(1).equals(new Integer(number).toString())) {
										LogicGoal action = new LogicGoal(plan.get(3), plan.subList(4, plan.size()));
										addMyGoal(action);
										println("goal: " + plan.get(3) + " " + plan.subList(4, plan.size()));
										removePlan.add(plan);
										number--;
									}
									if (number == 1) {
										break;
									}
								}
								for (Vector<String> plan : removePlan) {
									plans.remove(plan);
								}
							}
						}
						return checkGoals(newStep);
					}
				}
			}
			return checkGoals(newStep);
		} else if (logicGoals.peek().getPredicate().equals("charge")) {
			// Charges until charge equals batteryCapacity. recharging stays true meanwhile, so
			// step() does not unwind the goals beneath.
			println("charge" + charge);
			println("batteryCapacity" + batteryCapacity);
			if (charge == batteryCapacity) {
				removeMyGoal();
				recharging = false;
				if (logicGoals.isEmpty()) {
					println("skip6");
					return lastAction = CityUtil.action("skip");
				} else {
					return checkGoals(newStep);
				}
			} else {
				println("recharge goal");
				println(getName() + ": Executing: Charge");
				recharging = true;
				return lastAction = CityUtil.action("charge");
			}
		} else if (logicGoals.peek().getPredicate().equals("breakdown")) {
			// Repeats call_breakdown_service until the battery is full, then pops itself.
			if (charge == batteryCapacity) {
				removeMyGoal();
				return checkGoals(newStep);
			}
			println("call breakdown service");
			return lastAction = CityUtil.action("call_breakdown_service");
		} else if (logicGoals.peek().getPredicate().equals("goto")) {
			println(logicGoals.peek().getParameters().get(0).toString());
			println("facility=" + inFacility);
			// The first 11 characters, such as facility=sh, give the facility type. Goals to
			// charging stations skip the battery check.
			String facilitySubstring = logicGoals.peek().getParameters().get(0).toString().substring(0, 11);
			println(facilitySubstring + " = facility=sh");
			if (!checkCharge) {
				if (facilitySubstring.equals("facility=ch") || facilitySubstring.equals("facility=ch")) {
					checkCharge = true;
				} else {
					LinkedList<LinkedList<Parameter>> facilities = new LinkedList<LinkedList<Parameter>>();
					if (facilitySubstring.equals("facility=sh")) {
						facilities = shops;
					} else if (facilitySubstring.equals("facility=wo")) {
						facilities = workshops;
					} else if (facilitySubstring.equals("facility=st")) {
						facilities = storages;
					} else if (facilitySubstring.equals("facility=du")) {
						facilities = dumps;
					}

					// checkCharge may push charge and goto-station goals above this one. A false
					// result means it pushed breakdown instead, which the recursive call then
					// handles.
					if (!(checkCharge(logicGoals.peek().getParameters().get(0).toString(), facilities))) {
						return checkGoals(newStep);
					}

					checkCharge = true;
				}
			}

			// Arrival is detected from the inFacility percept. The goal is popped and the check
			// flag cleared for the next goto.
			if (logicGoals.peek().getParameters().get(0).toString().equals("facility=" + inFacility)) {
				removeMyGoal();
				checkCharge = false;
				if (logicGoals.isEmpty()) {
					println("skip7");
					return lastAction = CityUtil.action("skip");
				} else {
					return checkGoals(newStep);
				}
			}
			println("goto goal");
			println("goto " + myGoals.peek().getParameters().get(0));
			println(getName() + ": Executing: goto");
			// myGoals is the same stack as logicGoals. Its top may now be a charging-station goto
			// pushed by checkCharge.
			return lastAction = CityUtil.action("goto", myGoals.peek().getParameters().get(0));
		} else if (logicGoals.peek().getPredicate().equals("buy")) {
			println("buy");
			Vector<String> parameters = logicGoals.peek().getParameters();
			// toArray lists the stack from bottom to top, so length-2 is the goal just beneath
			// this buy. If its string form starts with a, purchases head to a workshop; if it
			// starts with d, to a storage.
			println("last goal:" + logicGoals.toArray()[logicGoals.toArray().length - 2]);
			if (logicGoals.toArray()[logicGoals.toArray().length - 2].toString().substring(0, 1).equals("a")) {
				nextDestination = "workshop";
			} else if (logicGoals.toArray()[logicGoals.toArray().length - 2].toString().substring(0, 1).equals("d")) {
				nextDestination = "storage";
			}

			// A plan's shop is none until the agent reaches this goal. chooseShop then fills it
			// from the agent's current position, and the buy goal is replaced by one with the
			// updated parameters.
			if (parameters.get(2).equals("none")) {
				String newShop = chooseShop(parameters.get(0), parameters.get(3));
				parameters.set(2, newShop);
				removeMyGoal();
				LogicGoal buy = new LogicGoal("buy", parameters);
				addMyGoal(buy);
				return checkGoals(newStep);
			}

			else if (("facility=" + inFacility).equals(parameters.get(2))) {
				println("last action param: " + lastActionParam);
				println("last action param: item=" + parameters.get(0) + " amount=" + parameters.get(1));
				// The previous buy succeeded with exactly these parameters, so the goal is done.
				if (lastAction.getName().equals("buy")
						&& lastActionParam.equals("item=" + parameters.get(0) + " amount=" + parameters.get(1))
						&& lastActionResult.equals("successful")) {
					removeMyGoal();
					return checkGoals(newStep);
				} else {
					// Stock is read from the shop belief, whose item fields are type, item, price,
					// stock and one more number. Enough stock buys. A shortfall whose product with
					// the last field is at most 10 waits. Otherwise another shop is tried. For
					// example, needing 5 with 3 in stock and a last field of 4 gives 2*4 = 8, so
					// the agent waits.
					for (Vector<String> shopBelief : shopBeliefs) {
						if (("facility=" + shopBelief.get(0)).equals(parameters.get(2))) {
							for (int i = 3; i < shopBelief.size(); i++) {
								LinkedList<String> info = getInfo(shopBelief.get(i));
								if (!info.get(1).equals(parameters.get(0))) {
									continue;
								}
								if (Integer.parseInt(info.get(3)) >= Integer.parseInt(parameters.get(1))) {
									println("buy item");
									return lastAction = CityUtil.action("buy",
											"item=" + parameters.get(0) + " amount=" + parameters.get(1));
								} else {
									if ((Integer.parseInt(parameters.get(1)) - Integer.parseInt(info.get(3)))
											* Integer.parseInt(info.get(4)) <= 10) {
										println("wait for item");
										return lastAction = CityUtil.action("skip");
									} else {
										println("look for item in another shop");

										// The current buy is replaced. The old shop is taken out
										// of the candidates, and a new buy is pushed with a goto
										// to its shop on top. If no other shop is left, the same
										// buy is put back and the agent waits.
										removeMyGoal();
										LinkedList<LinkedList<Parameter>> shopsWithItem = new LinkedList<LinkedList<Parameter>>(
												getShopsWithItem(parameters.get(0)));
										LinkedList<Parameter> oldShop = new LinkedList<Parameter>();
										for (LinkedList<Parameter> shop : shopsWithItem) {
											println("facility=" + shop.get(0).toString() + " = " + parameters.get(2));
											if (("facility=" + shop.get(0).toString()).equals(parameters.get(2))) {
												oldShop = shop;
												shopsWithItem.remove(shop);
												break;
											}
										}

										if (shopsWithItem.isEmpty()) {
											println("there is no other shop: agent has to wait");
											addMyGoal(new LogicGoal("buy", parameters));
											return lastAction = CityUtil.action("skip");
										} else {
											String newShop = "";
											// Without costsBeforeTime the nearest remaining shop
											// is chosen, by straight-line distance from the old
											// shop.
											if (!(costsBeforeTime)) {
												newShop = getClosestFacilityToFacility(shopsWithItem, oldShop);
												println("newShop=" + newShop);
											} else {
												newShop = getCheapestShop(shopsWithItem, parameters.get(0));
												println("newShop=" + newShop);
											}
											Vector<String> newParameters = new Vector<String>();
											newParameters.add(parameters.get(0));
											newParameters.add(parameters.get(1));
											newParameters.add(newShop);
											for (int j = 3; j < parameters.size(); j++) {
												newParameters.add(parameters.get(j));
											}
											LogicGoal buy = new LogicGoal("buy", newParameters);
											addMyGoal(buy);
											LogicGoal gotoShop = new LogicGoal("goto",
													new String[] { newParameters.get(2) });
											addMyGoal(gotoShop);
											return checkGoals(newStep);
										}
									}
								}
							}
						}
					}
					// Reached when no shop belief for the goal's shop lists the item.
					return lastAction = CityUtil.action("skip");
				}
			} else {
				// Not at the shop yet: a goto goal is pushed and handled first.
				LogicGoal gotoShop = new LogicGoal("goto", new String[] { parameters.get(2) });
				addMyGoal(gotoShop);
				println("add goto goal:" + gotoShop.getParameters());
				return checkGoals(newStep);
			}
		} else if (logicGoals.peek().getPredicate().equals("assemble")) {
			println("assemble");
			Vector<String> parameters = logicGoals.peek().getParameters();
			// Success is judged from the previous step's action. On success, every listed
			// assistant (parameters from index 2, such as A2) is sent an assemble_successful
			// belief, and a wait is pushed so the agent skips one step.
			String action = lastAction.getName();
			if (action.equals("assemble") && lastActionResult.equals("successful")
					&& lastActionParam.equals("item=" + parameters.get(0))) {
				if (parameters.size() > 2) {
					for (int i = 2; i < parameters.size(); i++) {
						Vector<String> beliefParameter = new Vector<String>();
						beliefParameter.add(parameters.get(0));
						beliefParameter.add(parameters.get(1));
						beliefParameter.add(getName());
						LogicBelief assistant_belief = new LogicBelief("assemble_successful", beliefParameter);
						println("send message to: agent" + getTeam() + parameters.get(i).substring(1));
						sendMessage(assistant_belief, "agent" + getTeam() + parameters.get(i).substring(1));
					}
				}
				assembling = false;
				removeMyGoal();
				LogicGoal wait = new LogicGoal("wait");
				addMyGoal(wait);
				return checkGoals(newStep);

			} else if (("facility=" + inFacility).equals(parameters.get(1))) {
				// At the workshop the assembler marks itself as assembling and, on each try, sends
				// assist_assemble beliefs so the assistants start or keep assisting.
				assembling = true;
				if (parameters.size() > 2) {
					for (int i = 2; i < parameters.size(); i++) {
						Vector<String> beliefParameter = new Vector<String>();
						beliefParameter.add(parameters.get(0));
						beliefParameter.add(parameters.get(1));
						beliefParameter.add(getName());
						LogicBelief assistant_belief = new LogicBelief("assist_assemble", beliefParameter);
						println("send message to: agent" + getTeam() + parameters.get(i).substring(1));
						sendMessage(assistant_belief, "agent" + getTeam() + parameters.get(i).substring(1));
					}
				}

				return lastAction = CityUtil.action("assemble", "item=" + parameters.get(0));
			} else {
				LogicGoal gotoWorkshop = new LogicGoal("goto", new String[] { parameters.get(1) });
				addMyGoal(gotoWorkshop);
				return checkGoals(newStep);
			}
		} else if (logicGoals.peek().getPredicate().equals("assist_assemble")) {
			println("assist_assemble");
			println("assembling=" + assembling);
			println("currentAssembler=" + currentAssembler);
			Vector<String> parameters = logicGoals.peek().getParameters();
			String action = lastAction.getName();
			// After a successful assist, the agent keeps assisting while assembling is true and
			// stops once an assemble_successful belief has cleared it. failed_counterpat is
			// treated the same way, except that the previous action is resent.
			if (action.equals("assist_assemble")) {
				println("last action was assist_assemble");
				if (lastActionResult.equals("successful") && lastActionParam.equals("assembler=" + parameters.get(2))) {
					if (assembling == false) {
						println("assist successful!");
						removeMyGoal();
						LogicGoal wait = new LogicGoal("wait");
						addMyGoal(wait);
						return checkGoals(newStep);
					} else {
						return lastAction = CityUtil.action("assist_assemble", "assembler=" + parameters.get(2));
					}
				} else if (lastActionResult.equals("failed_counterpat")) {
					if (assembling == false) {
						println("assist successful!");
						removeMyGoal();
						LogicGoal wait = new LogicGoal("wait");
						addMyGoal(wait);
						return checkGoals(newStep);
					} else {
						println("try again");
						return lastAction;
					}

				}
			}
			// At the workshop the agent waits with skip until an assist_assemble belief from this
			// assembler sets assembling.
			if (("facility=" + inFacility).equals(parameters.get(1))) {
				currentAssembler = parameters.get(2);
				println("currentAssembler=" + currentAssembler);
				if (assembling == true) {
					println("assembling=" + assembling);
					return lastAction = CityUtil.action("assist_assemble", "assembler=" + parameters.get(2));
				} else {
					println("waiting for assembler");
					return lastAction = CityUtil.action("skip");
				}
			} else {
				currentAssembler = parameters.get(2);
				println("currentAssembler=" + currentAssembler);
				LogicGoal gotoWorkshop = new LogicGoal("goto", new String[] { parameters.get(1) });
				addMyGoal(gotoWorkshop);
				return checkGoals(newStep);
			}
		} else if (logicGoals.peek().getPredicate().equals("receive")) {
			println("receive");
			Vector<String> parameters = logicGoals.peek().getParameters();
			// The goal is done when the item's amount has risen by the expected number since the
			// last step, for example old 2, expected 3, now 5. Until then receive is issued again.
			// An item missing from either list gives skip.
			for (LinkedList<Parameter> item : items) {
				for (LinkedList<Parameter> oldItem : oldItems) {
					if (item.get(0).equals(oldItem.get(0)) && item.get(0).toString().equals(parameters.get(0))) {
						if (new Integer(item.get(1).toProlog()) == new Integer(oldItem.get(1).toProlog())
								+ Integer.parseInt(parameters.get(1))) {
							removeMyGoal();
							return checkGoals(newStep);
						} else {
							return lastAction = CityUtil.action("receive");
						}
					}
				}
			}
			return lastAction = CityUtil.action("skip");
		} else if (logicGoals.peek().getPredicate().equals("give")) {
			println("give");
			String action = lastAction.getName();
			// After failed_counterpat or failed_location the same give is resent. The goal is done
			// when the amount has dropped by the given number since the last step.
			if (action.equals("give")) {
				if (lastActionResult.equals("failed_counterpat") || lastActionResult.equals("failed_location")) {
					return lastAction;
				}
			}
			Vector<String> parameters = logicGoals.peek().getParameters();
			for (LinkedList<Parameter> item : items) {
				for (LinkedList<Parameter> oldItem : oldItems) {
					if (item.get(0).equals(oldItem.get(0)) && item.get(0).toString().equals(parameters.get(0))) {
						if (new Integer(item.get(1).toProlog()) == new Integer(oldItem.get(1).toProlog())
								- Integer.parseInt(parameters.get(1))) {
							removeMyGoal();
							return checkGoals(newStep);
						} else {
							return lastAction = CityUtil.action("give");
						}
					}
				}
			}
			return lastAction = CityUtil.action("skip");
		} else if (logicGoals.peek().getPredicate().equals("store")) {
			println("store");
			Vector<String> parameters = logicGoals.peek().getParameters();
			String action = lastAction.getName();
			// Parameters are storage, item and amount. failed_capacity skips one step; since
			// lastAction is then skip, store is tried again on the next step.
			if (action.equals("store")) {
				println("last action was store");
				if (lastActionResult.equals("successful")
						&& lastActionParam.equals("item=" + parameters.get(1) + " amount=" + parameters.get(2))) {
					println("store successful!");
					removeMyGoal();
					return checkGoals(newStep);
				} else if (lastActionResult.equals("failed_capacity")) {
					return lastAction = CityUtil.action("skip");
				}
			}
			if (("facility=" + inFacility).equals("facility=" + parameters.get(0))) {
				return lastAction = CityUtil.action("store", "item=" + parameters.get(1) + " amount=" + parameters.get(2));
			} else {
				LogicGoal gotoStorage = new LogicGoal("goto", new String[] { "facility=" + parameters.get(0) });
				addMyGoal(gotoStorage);
				return checkGoals(newStep);
			}
		} else if (logicGoals.peek().getPredicate().equals("retrieve")) {
			println("retrieve");
			Vector<String> parameters = logicGoals.peek().getParameters();
			String action = lastAction.getName();
			// The parameters mirror store. The goal is done when the last retrieve succeeded with
			// exactly this item and amount.
			if (action.equals("retrieve")) {
				println("last action was retrieve");
				if (lastActionResult.equals("successful")
						&& lastActionParam.equals("item=" + parameters.get(1) + " amount=" + parameters.get(2))) {
					println("retrieve successful!");
					removeMyGoal();
					return checkGoals(newStep);
				}
			}
			if (("facility=" + inFacility).equals("facility=" + parameters.get(0))) {
				return lastAction = CityUtil.action("retrieve", "item=" + parameters.get(1) + " amount=" + parameters.get(2));
			} else {
				LogicGoal gotoStorage = new LogicGoal("goto", new String[] { "facility=" + parameters.get(0) });
				addMyGoal(gotoStorage);
				return checkGoals(newStep);
			}
		} else if (logicGoals.peek().getPredicate().equals("deliver_job")) {
			println("deliver_job");
			String action = lastAction.getName();
			// Parameters are job id, storage name and the item this agent delivers. A full or
			// partial success ends the goal.
			if (action.equals("deliver_job")) {
				if (lastActionResult.equals("successful") || lastActionResult.equals("successful_partial")) {
					removeMyGoal();
					itemsStored = false;
					return checkGoals(newStep);
				}
			}
			Vector<String> parameters = logicGoals.peek().getParameters();
			if (inFacility.equals(parameters.get(1))) {

				// Before the first delivery attempt, every other item of this job that the agent
				// carries is stored and then retrieved afterwards. The deliver goal is lifted,
				// retrieve goals are pushed, the deliver goal is put back, and store goals go on
				// top, so the order run is store, deliver, retrieve.
				if (itemsStored == false) {
					LogicGoal tmpGoal = getMyGoalBase().peek();
					println("current goal = " + tmpGoal);
					removeMyGoal();
					LinkedList<LinkedList<Parameter>> storeItems = checkItems(parameters.get(0), parameters.get(2));
					for (LinkedList<Parameter> item : storeItems) {
						Vector<String> storeParameters = new Vector<String>();
						storeParameters.add(parameters.get(1));
						storeParameters.add(item.get(0).toString());
						storeParameters.add(item.get(1).toString());
						LogicGoal retrieveItem = new LogicGoal("retrieve", storeParameters);
						addMyGoal(retrieveItem);
					}
					addMyGoal(tmpGoal);
					for (LinkedList<Parameter> item : storeItems) {
						Vector<String> storeParameters = new Vector<String>();
						storeParameters.add(parameters.get(1));
						storeParameters.add(item.get(0).toString());
						storeParameters.add(item.get(1).toString());
						LogicGoal storeItem = new LogicGoal("store", storeParameters);
						addMyGoal(storeItem);
					}
					itemsStored = true;
					return checkGoals(newStep);
				} else {
					return lastAction = CityUtil.action("deliver_job", "job=" + parameters.get(0));
				}
			} else {
				LogicGoal gotoStorage = new LogicGoal("goto", new String[] { "facility=" + parameters.get(1) });
				addMyGoal(gotoStorage);
				return checkGoals(newStep);
			}
		} else if (logicGoals.peek().getPredicate().equals("wait")) {
			// Pops itself and skips, delaying the goals below by one step.
			removeMyGoal();
			println("wait");
			return lastAction = CityUtil.action("skip");
		} else {
			println("Unknown goal!");
			return lastAction = CityUtil.action("skip");
		}
	}

	/**
	 * Decides whether a job is worth taking and, with cooperation level 1 or 2, builds and
	 * distributes its plans. The steps run in this order: time check, workshop choice, cost
	 * against reward, inventory of the agents' items, then divideItems. Any false result comes
	 * before plans are sent, and true after planning means plan beliefs were added or sent.
	 */
	public boolean checkJob(LinkedList<Parameter> job, int team) {
		println("job:" + job);
		ParameterList jobProducts = (ParameterList) job.get(5);
		int reward = new Integer(job.get(4).toProlog());
		int cost = 0;
		int lowestCost = 0;
		String cheapestShop = "shop1";
		int costForBuyAssembledItems = 0;

		println("checkJobTimeLeft=" + checkJobTimeLeft);
		// For example, with an end step of 300, current step 260 and timeMin 50, 40 < 50 rejects
		// the job.
		if (checkJobTimeLeft == true && ((new Integer(job.get(3).toProlog()) - currentStep) < timeMin)) {
			println("job end:" + new Integer(job.get(3).toProlog()) + ", current step:" + currentStep);
			println("Not enough time left until job gets cancelled!");
			return false;
		}

		String workshopForJob = "";
		println("workshopForJob=" + workshopForJob);
		LinkedList<Parameter> storageForJob = new LinkedList<Parameter>();
		// The job's storage percept is looked up by name. The workshop is then either the one with
		// the shortest route from that storage or the cheapest one.
		for (LinkedList<Parameter> storage : storages) {
			if (storage.get(0).toString().equals(job.get(1).toString())) {
				storageForJob = storage;
				println("storage=" + storageForJob);
				break;
			}
		}
		if (costsBeforeTime == false) {
			workshopForJob = getClosestFacilityToFacilityGraphHopper(workshops, storageForJob);
		} else {
			workshopForJob = cheapestWorkshop.get(0).toString();
		}

		println("workshopForJob=" + workshopForJob);

		println("jobConditions= " + checkJobConditions);
		if (checkJobConditions == true) {
			// Cost is the sum of amount times product cost at this workshop, so 2 units at 150 and
			// 1 at 300 give 600. A total of 0, as when no shop sells any required item, rejects
			// the job.
			for (Parameter jobProduct : jobProducts) {
				LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
				cost += Integer.parseInt(jobProductInfo.get(2))
						* getCostOfProductWithWorkshop(jobProductInfo.get(1).toString(), workshopForJob);
			}

			println("cost = " + cost);
			println("reward = " + reward);

			if (cost == 0) {
				println("Error: could not calculate cost!");
				return false;
			}

			if (cost + jobSafetyFactor > reward) {
				println("Do not take job! Reward too small!");
				return false;
			}
			println("Take job!");
		}

		// The other pricing mode is also evaluated. The field is flipped around the loop because
		// getCostOfProductWithWorkshop reads it, then restored, and the result is only logged.
		if (buyAssembledItems == false) {
			buyAssembledItems = true;
			for (Parameter jobProduct : jobProducts) {
				LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
				costForBuyAssembledItems += Integer.parseInt(jobProductInfo.get(2))
						* getCostOfProductWithWorkshop(jobProductInfo.get(1).toString(), workshopForJob);
			}
			println("cost = " + cost);
			buyAssembledItems = false;
		} else {
			buyAssembledItems = false;
			for (Parameter jobProduct : jobProducts) {
				LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
				costForBuyAssembledItems += Integer.parseInt(jobProductInfo.get(2))
						* getCostOfProductWithWorkshop(jobProductInfo.get(1).toString(), workshopForJob);
			}
			println("cost = " + cost);
			buyAssembledItems = true;
		}

		LinkedList<LinkedList<String>> myAgents = new LinkedList<LinkedList<String>>();
		// Each agent list gets one entry per carried unit from the coordinator's item reports. A
		// report matches when agent plus team plus the id's digits equals its first field, so a
		// report [agentA2, item3, 2] adds item3 twice to A2. The load slot is then recomputed from
		// the carried entries.
		if (!teamMode) {
			myAgents = getListOfAgents();
			myAgents = sortAgentsByRole(myAgents);
			for (LinkedList<String> myAgent : myAgents) {
				for (Vector<String> myItem : allMyItems) {
					if (("agent" + getTeam() + myAgent.get(0).substring(1)).equals(myItem.get(0))) {
						println("myItem:" + myItem);
						for (int i = 1; i < myItem.size(); i += 2) {
							println(myItem.get(i) + " " + myItem.get(i + 1));
							for (int j = Integer.parseInt(myItem.get(i + 1)); j > 0; j--) {
								println("j=" + j);
								myAgent.add(myItem.get(i));
								println("add " + myItem.get(i));
							}
						}
					}
				}
				myAgent.set(numberOfTools + 7,
						new Integer(getVolumeOfLoad(getSublist(myAgent, numberOfTools + 8, myAgent.size()))).toString());
			}
			println("My agents:");
			for (LinkedList<String> myAgent : myAgents) {
				println(myAgent);
			}
		} else {
			// In team mode only this team's agents are planned for.
			LinkedList<LinkedList<LinkedList<String>>> jobAgentTeams = getAgentTeams(allMyAgents);
			myAgents = jobAgentTeams.get(team);
			for (LinkedList<String> myAgent : myAgents) {
				for (Vector<String> myItem : allMyItems) {
					if (("agent" + getTeam() + myAgent.get(0).substring(1)).equals(myItem.get(0))) {
						for (int i = 1; i < myItem.size(); i += 2) {
							for (int j = Integer.parseInt(myItem.get(i + 1)); j > 0; j--) {
								myAgent.add(myItem.get(i));
							}
						}
					}
				}
				myAgent.set(numberOfTools + 7,
						new Integer(getVolumeOfLoad(getSublist(myAgent, numberOfTools + 8, myAgent.size()))).toString());
			}
			println("My agents:");
			for (LinkedList<String> myAgent : myAgents) {
				println(myAgent);
			}
			println("allMyAgents:");
			for (LinkedList<String> myAgent : allMyAgents) {
				println(myAgent);
			}
		}

		// Both levels are 1, as set in their field initializers, so both blocks below run.
		int cooperation = 0;
		if (getTeam().equals("A")) {
			cooperation = cooperationA;
		} else {
			cooperation = cooperationB;
		}
		println("cooperation= " + cooperation);

		int volume = 0;

		// Collects every tool in the job's component trees and checks which agents hold them all
		// in their slots from index 7 on. The result only drives log output.
		if (cooperation == 0 || cooperation == 1) {
			LinkedList<String> allTools = new LinkedList<String>();
			for (Parameter jobProduct : jobProducts) {
				LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
				LinkedList<String> jobProductTools = getTools(jobProductInfo.get(1));
				for (String jobProductTool : jobProductTools) {
					allTools.add(jobProductTool);
				}
			}
			LinkedList<LinkedList<String>> capableAgents = new LinkedList<LinkedList<String>>();
			for (LinkedList<String> myAgent : myAgents) {
				boolean capability = false;
				for (String tool : allTools) {
					for (int i = 7; i < (myAgent.size() - 1); i++) {
						if (myAgent.get(i).equals(tool)) {
							capability = true;
							break;
						} else {
							capability = false;
						}
					}
					if (capability == false) {
						break;
					}
				}
				if (capability == true) {
					capableAgents.add(myAgent);
				}
			}
			if (capableAgents.isEmpty()) {
				println("Job is not executable with cooperation level 0!");
				if (cooperation == 0) {
					println("return false");
				}
			} else {
				for (Parameter jobProduct : jobProducts) {
					LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
					volume += Integer.parseInt(jobProductInfo.get(2)) * getVolumeOfComponents(jobProductInfo.get(1));
				}
				for (LinkedList capableAgent : capableAgents) {

				}
			}
		}

		// Compares the volume of all job items with the summed load capacities; this decides only
		// the log message.
		if (cooperation == 1 || cooperation == 2) {
			for (Parameter jobProduct : jobProducts) {
				LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
				volume += Integer.parseInt(jobProductInfo.get(2)) * getVolumeOfComponents(jobProductInfo.get(1));
			}
			int teamCapacity = 0;
			for (LinkedList<String> myAgent : myAgents) {
				if (myAgent.size() > 5) {
					teamCapacity += Integer.parseInt(myAgent.get(5));
				}
			}
			if (teamCapacity <= volume) {
				println("Multiple trips needed!");
			} else {
				println("All in one go!");
			}

			boolean productsEmpty = false;

			// create a plan for every agent
			LinkedList<LinkedList<Vector<String>>> agentPlans = new LinkedList<LinkedList<Vector<String>>>();
			// The first vector of each list holds just the agent id. createPlan appends plan
			// vectors to the list whose header matches.
			for (LinkedList<String> myAgent : myAgents) {
				Vector<String> plan = new Vector<String>();
				plan.add(myAgent.get(0));
				LinkedList<Vector<String>> plans = new LinkedList<Vector<String>>();
				plans.add(plan);
				agentPlans.add(plans);
			}

			LinkedList<LinkedList<String>> jobProductList = new LinkedList<LinkedList<String>>();
			for (Parameter jobProduct : jobProducts) {
				LinkedList<String> jobProductInfo = getInfo(jobProduct.toString());
				jobProductList.add(jobProductInfo);
			}

			int currentAgent = 0;
			int currentTrip = 0;
			String assembler = "none";
			String currentMaterial = "none";
			String jobID = job.get(0).toString();
			job.get(1).toString();

			// every agent gets an empty first plan step
			for (LinkedList<String> myAgent : myAgents) {
				// This placeholder becomes plan number 1, so real plan steps start at 2, and the
				// executeJob branch can leave this one behind.
				Vector<String> plan = new Vector<String>();
				plan.add(myAgent.get(0));
				plan.add("no action");
				plan.add("no parameters");
				plan.add("no parameters");
				plan.add("no parameters");
				createPlan(agentPlans, plan);
			}

			// The first call has no assembler and no material, so it works at the top level and
			// also adds deliver_job plans.
			if (!divideItems(jobProductList, myAgents, agentPlans, currentAgent, currentTrip, workshopForJob, assembler,
					currentMaterial, jobID, storageForJob.get(0).toString())) {
				println("Job cannot be completed!");
				return false;
			}

			// keep own plans as beliefs, send the others to their agents
			for (LinkedList<Vector<String>> plans : agentPlans) {
				// Plan numbers follow each agent's list order: 0 is the header and is not sent, 1
				// is the placeholder, then the steps in creation order. Each belief is named plan
				// plus its number and holds the job id, the number and the plan vector.
				int planNumber = 0;
				for (Vector<String> plan : plans) {
					Vector<String> parameters = new Vector<String>();
					parameters.add(job.get(0).toString());
					parameters.add(new Integer(planNumber).toString());
					for (int i = 0; i < plan.size(); i++) {
						parameters.add(plan.get(i));
					}
					if (planNumber != 0) {
						LogicBelief belief = new LogicBelief("plan" + planNumber, parameters);
						if (getName().equals("agent" + getTeam() + plans.get(0).get(0).substring(1))) {
							addBelief(belief);
							println("belief add " + getName() + " " + parameters.get(3) + " " + parameters.get(4));
							if (!parameters.get(3).equals("assemble") && !parameters.get(3).equals("assist_assemble")) {
								if (parameters.get(3).equals("buy")) {
									println("amount=" + parameters.get(5));
								}
							} else {
								println("parameters: " + parameters.subList(4, parameters.size()));
							}
						} else {
							sendMessage(belief, "agent" + getTeam() + plans.get(0).get(0).substring(1));
							println("belief send agent" + getTeam() + plans.get(0).get(0).substring(1) + " "
									+ parameters.get(3) + " " + parameters.get(4));
							if (!parameters.get(3).equals("assemble") && !parameters.get(3).equals("assist_assemble")) {
								if (parameters.get(3).equals("buy")) {
									println("amount=" + parameters.get(5));
								}
							} else {
								println("parameters: " + parameters.subList(4, parameters.size()));
							}
						}
					}
					planNumber++;
				}
			}
			// The item reports have been used up by this plan; agents report again when their job
			// ends.
			allMyItems.clear();
			println("job info:");
			println("job id = " + job.get(0));
			println("reward = " + job.get(4));
			println("required = " + job.get(5));
			if (buyAssembledItems) {
				println("estimated cost for buyAssembledItems = " + cost);
				println("estimated costs = " + costForBuyAssembledItems);
			} else {
				println("estimated costs = " + cost);
				println("estimated cost for buyAssembledItems = " + costForBuyAssembledItems);
			}
			println("money = " + money);
		}

		return true;
	}

	@Override
	public void handlePercept(Percept p) {

	}

	/**
	 * Straight-line distance in degrees from this agent's position to each facility's coordinates.
	 * The earlier facility is kept on ties.
	 */
	public String getClosestFacility(LinkedList<LinkedList<Parameter>> facilities) {
		println("getClosestFacility");
		LinkedList<Parameter> closestFacility = facilities.get(0);
		println(closestFacility.get(0));
		for (int i = 1; i < facilities.size(); i++) {
			double latitude2 = new Double(closestFacility.get(1).toProlog());
			double longitude2 = new Double(closestFacility.get(2).toProlog());
			double latitude3 = new Double(facilities.get(i).get(1).toProlog());
			double longitude3 = new Double(facilities.get(i).get(2).toProlog());
			double distance1 = 0.0;
			double distance2 = 0.0;
			distance1 = Math.sqrt(Math.pow(latitude - latitude2, 2) + Math.pow(longitude - longitude2, 2));
			distance2 = Math.sqrt(Math.pow(latitude - latitude3, 2) + Math.pow(longitude - longitude3, 2));
			if (distance2 < distance1) {
				println("without clear");
				closestFacility = facilities.get(i);
			}
		}
		println("facility=" + closestFacility.get(0).toString());
		return "facility=" + closestFacility.get(0).toString();
	}

	/**
	 * Same straight-line comparison, but measured from the given facility's coordinates.
	 */
	public String getClosestFacilityToFacility(LinkedList<LinkedList<Parameter>> facilities, LinkedList<Parameter> facility) {
		println("getClosestFacilityToFacility");
		LinkedList<Parameter> closestFacility = facilities.get(0);
		println(closestFacility.get(0));
		double latitudeFacility = new Double(facility.get(1).toProlog());
		double longitudeFacility = new Double(facility.get(2).toProlog());
		for (int i = 1; i < facilities.size(); i++) {
			double latitude2 = new Double(closestFacility.get(1).toProlog());
			double longitude2 = new Double(closestFacility.get(2).toProlog());
			double latitude3 = new Double(facilities.get(i).get(1).toProlog());
			double longitude3 = new Double(facilities.get(i).get(2).toProlog());
			double distance1 = 0.0;
			double distance2 = 0.0;
			distance1 = Math.sqrt(Math.pow(latitudeFacility - latitude2, 2) + Math.pow(longitudeFacility - longitude2, 2));
			distance2 = Math.sqrt(Math.pow(latitudeFacility - latitude3, 2) + Math.pow(longitudeFacility - longitude3, 2));
			if (distance2 < distance1) {
				println("without clear");
				closestFacility = facilities.get(i);
			}
		}
		println("facility=" + closestFacility.get(0).toString());
		return "facility=" + closestFacility.get(0).toString();
	}

	/**
	 * Returns the i-th element by walking the list, or null past the end.
	 */
	public Parameter getParam(ParameterList list, int i) {
		int j = 0;
		for (Parameter l : list) {
			if (j == i) {
				return l;
			}
			j++;
		}
		println("This is actually an IndexOutOfBoundsException!");
		return null;
	}

	/**
	 * Counts the elements by walking the list.
	 */
	public int sizeParam(ParameterList list) {
		int j = 0;
		for (Parameter l : list) {
			j++;
		}
		return j;
	}

	/**
	 * Copies positions startIndex to endIndex-1. It is used to pass the carried-item tail of an
	 * agent list to getVolumeOfLoad.
	 */
	public LinkedList<String> getSublist(LinkedList<String> myList, int startIndex, int endIndex) {
		LinkedList<String> subList = new LinkedList<String>();
		for (int i = startIndex; i < endIndex; i++) {
			subList.add(myList.get(i));
		}
		return subList;
	}

	/**
	 * Splits text such as name(a,b,c) into [name, a, b, c]: the part before the first (, each
	 * comma-separated field, and the last field up to ). Job items, components and shop offers are
	 * all read this way, so field 1 is the item name.
	 */
	public LinkedList<String> getInfo(String param) {
		LinkedList<String> list = new LinkedList<String>();
		int idxBracket = param.indexOf("(");
		list.add(param.substring(0, idxBracket));
		param = param.substring(idxBracket + 1);
		int idxComma = param.indexOf(",");
		while (idxComma != -1) {
			list.add(param.substring(0, idxComma));
			param = param.substring(idxComma + 1);
			idxComma = param.indexOf(",");

		}
		idxBracket = param.indexOf(")");
		list.add(param.substring(0, idxBracket));
		return list;
	}

	/**
	 * Price of an item in the shop the agent currently stands in, from the live shop percept. It
	 * is 0 when that shop does not list the item.
	 */
	public int getCost(String item) {
		int cost = 0;
		for (LinkedList<Parameter> shop : shops) {
			if (shop.get(0).toString().equals(inFacility)) {
				ParameterList availableItems = (ParameterList) shop.get(3);
				for (Parameter availableItem : availableItems) {
					LinkedList<String> availableItemInfo = getInfo(availableItem.toString());
					if (availableItemInfo.get(1).equals(item)) {
						return cost = Integer.parseInt(availableItemInfo.get(2));
					}
				}
			}
		}
		println("Item not available!");
		return cost;
	}

	/**
	 * Price from the shared shop beliefs; shop is a facility= name. It is 0 when the shop or item
	 * is not found.
	 */
	public int getCost(String item, String shop) {
		int cost = 0;
		println("item=" + item + " shop=" + shop);
		for (Vector<String> shopBelief : shopBeliefs) {
			if (("facility=" + shopBelief.get(0)).equals(shop)) {
				for (int i = 3; i < shopBelief.size(); i++) {
					LinkedList<String> availableItem = getInfo(shopBelief.get(i));
					if (availableItem.get(1).equals(item)) {
						return cost = Integer.parseInt(availableItem.get(2));
					}
				}
			}
		}
		println("Item not available!");
		return cost;
	}

	/**
	 * Components of a product as getInfo lists, with field 1 the component name and field 2 its
	 * amount. The list is empty for items not in products.
	 */
	public LinkedList<LinkedList<String>> getComponents(String item) {
		LinkedList<LinkedList<String>> components = new LinkedList<LinkedList<String>>();
		for (LinkedList<Parameter> product : products) {
			if (product.get(0).toString().equals(item)) {
				if (product.get(2).equals(null)) {
					return components;
				}
				ParameterList productComponents = (ParameterList) product.get(2);
				for (Parameter component : productComponents) {
					LinkedList<String> componentInfo = getInfo(component.toString());
					components.add(componentInfo);
				}
			}
		}
		return components;
	}

	/**
	 * Volume from the product percept, or 0 for unknown items.
	 */
	public int getVolume(String item) {
		int volume = 0;
		for (LinkedList<Parameter> product : products) {
			if (product.get(0).toString().equals(item)) {
				return volume = new Integer(product.get(1).toProlog());
			}
		}
		println("There is no such item!");
		return volume;
	}

	/**
	 * Total volume of a product's base items, computed recursively: 2 of A with volume 5 and 1 of
	 * B with volume 3 give 13. A base item returns its own volume.
	 */
	public int getVolumeOfComponents(String myProduct) {
		int volume = 0;
		if (getComponents(myProduct).isEmpty()) {
			volume = getVolume(myProduct);
			return volume;
		}
		LinkedList<LinkedList<String>> components = getComponents(myProduct);
		for (LinkedList<String> component : components) {
			volume += Integer.parseInt(component.get(2)) * getVolumeOfComponents(component.get(1));
		}
		if (volume == 0) {
			println("Error!");
		}
		return volume;
	}

	/**
	 * Sums the volume of each listed name, so a list with one entry per unit gives the total load.
	 */
	public int getVolumeOfLoad(LinkedList<String> myItems) {
		println("getVolumeOfLoad");
		int volume = 0;
		for (String myItem : myItems) {
			volume += getVolume(myItem);
			println("volume=" + volume);
		}
		return volume;
	}

	/**
	 * Collects names starting with tool across the whole component tree, including the product
	 * itself. A tool that occurs twice appears twice.
	 */
	public LinkedList<String> getTools(String myProduct) {
		LinkedList<String> tools = new LinkedList<String>();
		if (getComponents(myProduct).isEmpty()) {
			if (myProduct.substring(0, 4).equals("tool")) {
				tools.add(myProduct);
			}
			return tools;
		} else {
			if (myProduct.substring(0, 4).equals("tool")) {
				tools.add(myProduct);
			}
		}
		LinkedList<LinkedList<String>> components = getComponents(myProduct);
		for (LinkedList<String> component : components) {
			LinkedList<String> componentTools = new LinkedList<String>();
			componentTools = getTools(component.get(1));
			for (String tool : componentTools) {
				tools.add(tool);
			}
		}
		return tools;
	}

	/**
	 * Recursive cost like getCostOfProductWithWorkshop, but each assembly level adds the highest
	 * workshop price among the percepts, and base items are priced at the given shop.
	 */
	public int getCostOfProduct(String myProduct, String shop) {
		int cost = 0;
		int workshopPrice = 0;
		for (LinkedList<Parameter> workshop : workshops) {
			if (new Integer(workshop.get(3).toProlog()) >= workshopPrice) {
				workshopPrice = new Integer(workshop.get(3).toProlog());
			}
		}
		if (getComponents(myProduct).isEmpty()) {
			cost = getCost(myProduct, shop);
			return cost;
		}

		cost += workshopPrice;
		LinkedList<LinkedList<String>> components = getComponents(myProduct);
		for (LinkedList<String> component : components) {
			cost += Integer.parseInt(component.get(2)) * getCostOfProduct(component.get(1), shop);
		}
		if (cost == 0) {
			println("Error!");
		}
		return cost;
	}

	/**
	 * Base items, or any item while buyAssembledItems is set, are priced at one shop: the closest
	 * by route to the workshop, or the cheapest. Otherwise the cost is this workshop's price plus
	 * the components' costs. An item that no shop sells costs 0.
	 */
	public int getCostOfProductWithWorkshop(String myProduct, String workshop) {
		int cost = 0;
		int workshopPrice = 0;
		LinkedList<Parameter> workshopPercept = new LinkedList<Parameter>();
		// The workshop's own percept gives its price and is the origin of the route-based shop
		// choice.
		for (LinkedList<Parameter> myWorkshop : workshops) {
			if (("facility=" + myWorkshop.get(0).toString()).equals(workshop)) {
				workshopPrice = Integer.parseInt(myWorkshop.get(3).toString());
				workshopPercept = myWorkshop;
				break;
			}
		}
		println("product:" + myProduct);
		// A base item, or any item while buyAssembledItems is set, is priced at a single chosen
		// shop.
		if (getComponents(myProduct).isEmpty() || buyAssembledItems == true) {
			String shop = "";
			LinkedList<LinkedList<Parameter>> shopsWithItem = getShopsWithItem(myProduct);
			if (shopsWithItem.isEmpty()) {
				return cost;
			}
			println(shopsWithItem.get(0).get(0).toString());
			if (costsBeforeTime == false) {
				shop = getClosestFacilityToFacilityGraphHopper(shopsWithItem, workshopPercept);
			} else {
				shop = getCheapestShop(shopsWithItem, myProduct);
			}
			println("shop=" + shop);
			cost = getCost(myProduct, shop);
			println("cost=" + cost);
			return cost;
		}
		// Each assembly level adds the workshop price once, plus amount times the cost of each
		// component. A price of 50 with components 2 at 10 and 1 at 20 gives 90.
		cost += workshopPrice;
		LinkedList<LinkedList<String>> components = getComponents(myProduct);
		for (LinkedList<String> component : components) {
			cost += Integer.parseInt(component.get(2)) * getCostOfProductWithWorkshop(component.get(1), workshop);
		}
		println("cost=" + cost);
		if (cost == 0) {
			println("Error!");
		}
		return cost;
	}

	/**
	 * Assigns items, given as getInfo lists [type, name, amount], to agents and records plan
	 * vectors in agentPlans, updating each agent list's carried items and load as it goes. An
	 * assembled item is placed one unit at a time on an agent with room, which becomes the
	 * assembler in a recursive call for the components. Base items are bought whole by one agent
	 * or split across agents. Returns false when some item cannot be placed.
	 */
	public boolean divideItems(LinkedList<LinkedList<String>> items, LinkedList<LinkedList<String>> myAgents, LinkedList<LinkedList<Vector<String>>> agentPlans,
			int currentAgent, int currentTrip, String workshopForJob, String assembler, String currentMaterial, String jobID, String storage) {
		println("new recursion with material:" + currentMaterial + " and assembler:" + assembler);
		// Index of the agent that will hold an assembled unit; the top-level deliver_job plan for
		// that unit is given to this agent.
		int assemblerAgent = currentAgent;
		int counter = 0;

		LinkedList<String> participatingAgents = new LinkedList<String>();
		// The assembler is participant 0, so at the end its assemble plan is created before the
		// assistants look it up to add themselves.
		participatingAgents.add(assembler);

		boolean participating = false;
		LinkedList<String> currentItems = new LinkedList<String>();

		LinkedList<LinkedList<String>> itemsForAssembling = new LinkedList<LinkedList<String>>();
		// One list per participant, the assembler's first: agent id, then the items that
		// assembling will consume from that agent.
		if (!assembler.equals("none")) {
			// The assembler's entry comes first in itemsForAssembling for the same reason.
			LinkedList<String> assemblerItems = new LinkedList<String>();
			assemblerItems.add(assembler);
			itemsForAssembling.add(assemblerItems);
		}

		for (LinkedList<String> itemInfo : items) {
			int currentItem = 0;
			// Assembled items are placed unit by unit unless buyAssembledItems is set.
			if (!getComponents(itemInfo.get(1)).isEmpty() && buyAssembledItems == false) {
				int itemAmount = new Integer(itemInfo.get(2));
				for (int i = 1; i <= new Integer(itemInfo.get(2)); i++) {
					currentAgent = 0;
					boolean useable = false;
					boolean bought = false;
					for (int a = 0; a < myAgents.size(); a++) {
						LinkedList<String> myAgent = myAgents.get(a);
						println(myAgents.get(currentAgent).get(0) + " currentLoad= "
								+ myAgents.get(currentAgent).get(numberOfTools + 7));
						// Room is the load capacity at index 5 minus the current load, and for the
						// assembler also minus the volume of the material the caller is
						// assembling. The unit's own volume must fit. For example, capacity 100,
						// load 40 and material 30 leave 30.
						if ((!myAgent.get(0).equals(assembler)
								&& Integer.parseInt(myAgent.get(5)) - Integer.parseInt(myAgent.get(numberOfTools + 7)) >= getVolume(itemInfo.get(1)))
								|| (myAgent.get(0).equals(assembler) && Integer.parseInt(myAgent.get(5)) - Integer.parseInt(myAgent.get(numberOfTools + 7))
										- getVolume(currentMaterial) >= getVolume(itemInfo.get(1)))) {
							// For tool entries the agent must hold the tool in a slot. An agent
							// that already carries enough of that tool ends the search without a
							// purchase.
							if (itemInfo.get(0).equals("tools")) {
								// has agent the tool?
								println("item is " + itemInfo.get(1));
								useable = false;
								bought = false;
								for (int k = 7; k <= numberOfTools + 6; k++) {
									if (myAgent.get(k).equals(itemInfo.get(1))) {
										useable = true;
										break;
									}
								}
								// has agent already bought the tool?
								for (int l = numberOfTools + 8; l < myAgent.size(); l++) {
									if (myAgent.get(l).equals(itemInfo.get(1))) {
										bought = true;
										break;
									}
								}
								if (useable == false) {
									println(myAgent.get(0) + " usable=false");
									currentAgent += 1;
									continue;
								} else {
									println(myAgent.get(0) + " usable=true");
									if (bought == true) {
										println("bought=true");
										if (itemAmount <= amountOfItemPerAgent(itemInfo.get(1), myAgent)) {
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
					// The search ran past the last agent, so no agent can take this unit.
					if (currentAgent == myAgents.size()) {
						println("item is too heavy or there is no agent available that can use it");
						return false;
					}

					// An already carried tool makes the agent a participant, and when it carries
					// enough no plan is made for this unit.
					if (bought == true) {
						println("bought=true");
						participating = false;
						println("participant?");
						for (String participant : participatingAgents) {
							println("participant1");
							if (participant.equals(myAgents.get(currentAgent).get(0))) {
								println("participant2");
								participating = true;
							}
						}
						if (participating == false) {
							println("participant3");
							participatingAgents.add(myAgents.get(currentAgent).get(0));
							LinkedList<String> myAgentItems = new LinkedList<String>();
							myAgentItems.add(myAgents.get(currentAgent).get(0));
							itemsForAssembling.add(myAgentItems);
						}

						if (Integer.parseInt(itemInfo.get(2)) <= amountOfItemPerAgent(itemInfo.get(1), myAgents.get(currentAgent))) {
							continue;
						}
					}
					println("currentAgent=" + currentAgent);
					LinkedList<LinkedList<String>> itemComponents = getComponents(itemInfo.get(1));
					String newMaterial = itemInfo.get(1);

					// The chosen agent becomes the assembler of the components. The recursive call
					// plans their purchase and assembly and replaces the components in that
					// agent's load with this item.
					if (divideItems(itemComponents, myAgents, agentPlans, currentAgent, currentTrip, workshopForJob, myAgents.get(currentAgent).get(0),
							newMaterial, jobID, storage) == false) {
						println("job cannot be completed!");
						return false;
					}

					participating = false;
					println("participant?");
					for (String participant : participatingAgents) {
						println("participant1");
						if (participant.equals(myAgents.get(currentAgent).get(0))) {
							println("participant2");
							participating = true;
						}
					}
					if (participating == false) {
						println("participant3");
						participatingAgents.add(myAgents.get(currentAgent).get(0));
						LinkedList<String> myAgentItems = new LinkedList<String>();
						myAgentItems.add(myAgents.get(currentAgent).get(0));
						itemsForAssembling.add(myAgentItems);
					}

					// At the top level the assembled unit is delivered. A deliver_job plan with
					// the storage and the item is added, and the unit is dropped from the planning
					// load so its room counts for the next unit.
					if (currentMaterial.equals("none")) {
						println("deliver_job=" + jobID);
						println(myAgents.get(currentAgent).get(0) + " currentLoad= "
								+ myAgents.get(currentAgent).get(numberOfTools + 7));

						Vector<String> secondPlan = new Vector<String>();
						secondPlan.add(myAgents.get(assemblerAgent).get(0));
						secondPlan.add("deliver_job");
						secondPlan.add(jobID);
						secondPlan.add(storage);
						secondPlan.add(newMaterial);
						createPlan(agentPlans, secondPlan);

						println("new Material=" + newMaterial);
						println("myAgent= " + myAgents.get(currentAgent));
						myAgents.get(currentAgent).remove(newMaterial);
						myAgents.get(currentAgent).set(
								numberOfTools + 7,
								new Integer(getVolumeOfLoad(getSublist(myAgents.get(currentAgent), numberOfTools + 8, myAgents.get(currentAgent).size())))
										.toString());
						println("myAgent= " + myAgents.get(currentAgent));
						println(myAgents.get(currentAgent).get(0) + " currentLoad= "
								+ myAgents.get(currentAgent).get(numberOfTools + 7));

					}

				}
			}

			else {

				// Base items start at the agent after the previous assignment and walk forward.
				// currentAgent wraps to 0 and currentTrip is increased at the end of the list.
				for (int j = currentAgent; j < myAgents.size(); j++) {
					println("new agent");
					println("currentAgentNumber=" + currentAgent + " j=" + j);
					println("current Agent: " + myAgents.get(currentAgent).get(0) + " = myAgent: " + myAgents.get(j).get(0));
					LinkedList<String> myAgent = myAgents.get(j);

					println("itemInfo.get(1)=" + itemInfo.get(1));
					println("itemInfo.get(2)=" + itemInfo.get(2));
					println(myAgent.get(0) + " currentLoad= " + myAgents.get(currentAgent).get(numberOfTools + 7));

					if (itemInfo.get(0).equals("tools")) {
						println("item is " + itemInfo.get(1));
						boolean useable = false;
						boolean bought = false;
						// has agent the tool?
						for (int k = 7; k <= numberOfTools + 6; k++) {
							if (myAgent.get(k).equals(itemInfo.get(1))) {
								useable = true;
								break;
							}
						}
						println("useable=" + useable);
						// has agent already bought the tool?
						println("numberOfTools=" + numberOfTools + ", myAgent.size=" + myAgent.size());
						// Scans the carried items for the tool; an agent already carrying it
						// becomes a participant.
						int l = numberOfTools + 8;
						while (l < myAgent.size()) {
							println(myAgent.get(l) + " vs " + itemInfo.get(1));
							if (myAgent.get(l).equals(itemInfo.get(1))) {
								bought = true;
								println("bought and participant?");
								participating = false;
								for (String participant : participatingAgents) {
									println("bparticipant1");
									if (participant.equals(myAgent.get(0))) {
										println("bparticipant2");
										participating = true;
									}
								}
								if (participating == false) {
									println("bparticipant3");
									participatingAgents.add(myAgent.get(0));
									LinkedList<String> myAgentItems = new LinkedList<String>();
									myAgentItems.add(myAgent.get(0));
									itemsForAssembling.add(myAgentItems);
								}
								break;
							} else {
								l++;
							}
						}
						println("bought=" + bought);
						// Without the tool in its own slots, the item still counts as usable if
						// any participant has it. Otherwise the next agent is tried, and after
						// wrapping past the last agent twice the call fails. Setting j to -1
						// restarts the loop at agent 0.
						if (useable == false) {
							println("not useable, need help of other participants");
							useable = false;
							bought = false;
							for (LinkedList<String> anotherAgent : myAgents) {
								for (String participant : participatingAgents) {
									if (anotherAgent.get(0).equals(participant)) {
										for (int k = 7; k <= numberOfTools + 6; k++) {
											if (anotherAgent.get(k).equals(itemInfo.get(1))) {
												useable = true;
												break;
											}
										}
										for (int l1 = numberOfTools + 8; l1 < anotherAgent.size(); l1++) {
											if (anotherAgent.get(l1).equals(itemInfo.get(1))) {
												bought = true;
												break;
											}
										}
									}
								}
							}
							if (useable == false) {
								println(myAgent.get(0) + " usable=false");
								currentAgent++;
								println("currentAgentNumber=" + currentAgent);
								if (currentAgent == myAgents.size()) {
									currentAgent = 0;
									currentTrip++;
									counter++;
									if (counter == 2) {
										println("Error! No Agent can use the tool!");
										return false;
									}
									println("currentAgent=" + currentAgent);
									j = -1;
									println("j=" + j);
								}
								println("currentAgent=" + myAgents.get(currentAgent).get(0));
								println("currentAgentNumber=" + currentAgent + " j=" + j);
								println("goto next agent");
								continue;
							} else {
								println(myAgent.get(0) + " usable=true");
								counter = 0;
							}
						}
						// An agent carrying the tool needs no purchase when one unit is needed or
						// when it holds enough. Otherwise the needed amount is reduced by what it
						// holds, and buying continues.
						if (bought == true) {
							println("bought=true");
							println("bought and participant?");
							participating = false;
							for (String participant : participatingAgents) {
								println("bparticipant1");
								if (participant.equals(myAgent.get(0))) {
									println("bparticipant2");
									participating = true;
								}
							}
							if (participating == false) {
								println("bparticipant3");
								participatingAgents.add(myAgent.get(0));
								LinkedList<String> myAgentItems = new LinkedList<String>();
								myAgentItems.add(myAgent.get(0));
								itemsForAssembling.add(myAgentItems);
							}
							println("number of tool needed:" + Integer.parseInt(itemInfo.get(2)));
							if (Integer.parseInt(itemInfo.get(2)) <= 1) {
								println("break2");
								break;
							} else {
								println(itemInfo.get(2) + " = " + amountOfItemPerAgent(itemInfo.get(1), myAgent));
								if (Integer.parseInt(itemInfo.get(2)) <= amountOfItemPerAgent(itemInfo.get(1), myAgent)) {
									println("break1");
									break;
								} else {
									println("need more tools");
									itemInfo.set(
											2,
											new Integer(Integer.parseInt(itemInfo.get(2)) - amountOfItemPerAgent(itemInfo.get(1), myAgent)).toString());
								}
							}
						}

					}
					println("old agent");
					println("current Agent: " + myAgents.get(currentAgent).get(0));
					println("test: " + Integer.parseInt(myAgent.get(5)) + " - " + Integer.parseInt(myAgent.get(numberOfTools + 7)) + " >= "
							+ Integer.parseInt(itemInfo.get(2)) + " * " + getVolume(itemInfo.get(1)));
					// The whole remaining amount fits on this agent. It is recorded in the agent's
					// load and assembly list, and a buy plan [agent, buy, item, amount, none,
					// workshop] is created; the shop stays none until the buy goal chooses one.
					if ((!myAgent.get(0).equals(assembler) && Integer.parseInt(myAgent.get(5)) - Integer.parseInt(myAgent.get(numberOfTools + 7)) >= Integer
							.parseInt(itemInfo.get(2)) * getVolume(itemInfo.get(1)))
							|| (myAgent.get(0).equals(assembler) && Integer.parseInt(myAgent.get(5)) - Integer.parseInt(myAgent.get(numberOfTools + 7))
									- getVolume(currentMaterial) >= Integer.parseInt(itemInfo.get(2)) * getVolume(itemInfo.get(1)))) {
						println("2participant?");
						participating = false;
						for (String participant : participatingAgents) {
							println("2participant1");
							if (participant.equals(myAgent.get(0))) {
								println("2participant2");
								participating = true;
							}
						}
						if (participating == false) {
							println("2participant3");
							participatingAgents.add(myAgent.get(0));
							LinkedList<String> myAgentItems = new LinkedList<String>();
							myAgentItems.add(myAgent.get(0));
							itemsForAssembling.add(myAgentItems);
						}
						for (int i = 0; i < new Integer(itemInfo.get(2)); i++) {
							myAgent.add(itemInfo.get(1));
							for (LinkedList<String> myAssembleItem : itemsForAssembling) {
								if (myAssembleItem.get(0).equals(myAgent.get(0))) {
									myAssembleItem.add(itemInfo.get(1));
								}
							}
						}
						println("my Agent size=" + myAgent.size());
						myAgent.set(
								numberOfTools + 7,
								new Integer(getVolumeOfLoad(getSublist(myAgent, numberOfTools + 8, myAgent.size()))).toString());
						Vector<String> plan = new Vector<String>();
						println("buy" + itemInfo.get(1) + " " + itemInfo.get(2));
						plan.add(myAgent.get(0));
						plan.add("buy");
						plan.add(itemInfo.get(1));
						println("itemInfo.get(1)=" + itemInfo.get(1));
						plan.add(itemInfo.get(2));
						println("itemInfo.get(2)=" + itemInfo.get(2));
						plan.add("none");
						plan.add(workshopForJob);
						createPlan(agentPlans, plan);

						currentItem++;
						// At the top level a deliver_job plan follows the purchase, and the item
						// leaves the planning load.
						if (currentMaterial.equals("none")) {
							println("deliver_job=" + jobID);
							println(myAgent.get(0) + " currentLoad= " + myAgents.get(currentAgent).get(numberOfTools + 7));

							Vector<String> secondPlan = new Vector<String>();
							secondPlan.add(myAgent.get(0));
							secondPlan.add("deliver_job");
							secondPlan.add(jobID);
							secondPlan.add(storage);
							secondPlan.add(itemInfo.get(1));
							createPlan(agentPlans, secondPlan);

							println(myAgent.get(0) + " currentLoad= " + myAgents.get(currentAgent).get(numberOfTools + 7));
							myAgent.remove(itemInfo.get(1));
							myAgent.set(
									numberOfTools + 7,
									new Integer(getVolumeOfLoad(getSublist(myAgent, numberOfTools + 8, myAgent.size()))).toString());
							println(myAgents.get(0) + " currentLoad= " + myAgents.get(currentAgent).get(numberOfTools + 7));
						}
						break;

					}

					// Otherwise, if at least one unit fits, the agent takes as many as fit and the
					// rest stays for the following agents. Room 70 and unit volume 20 give 3
					// units, leaving 2 of 5.
					if ((!myAgent.get(0).equals(assembler) && Integer.parseInt(myAgent.get(5)) - Integer.parseInt(myAgent.get(numberOfTools + 7)) >= getVolume(itemInfo
							.get(1)))
							|| (myAgent.get(0).equals(assembler) && Integer.parseInt(myAgent.get(5)) - Integer.parseInt(myAgent.get(numberOfTools + 7))
									- getVolume(currentMaterial) >= getVolume(itemInfo.get(1)))) {
						int remainingCapacity = 0;
						if (myAgent.get(0).equals(assembler)) {
							println("testA");
							remainingCapacity = Integer.parseInt(myAgent.get(5)) - Integer.parseInt(myAgent.get(numberOfTools + 7))
									- getVolume(currentMaterial);
						} else {
							println("testB");
							remainingCapacity = Integer.parseInt(myAgent.get(5)) - Integer.parseInt(myAgent.get(numberOfTools + 7));
						}
						println("remainingCapacity = " + remainingCapacity);
						int amountForAgent = remainingCapacity / getVolume(itemInfo.get(1));
						println("amountForAgent = " + amountForAgent);
						itemInfo.set(2, new Integer(Integer.parseInt(itemInfo.get(2)) - amountForAgent).toString());
						println("itemInfo.get(2)=" + itemInfo.get(2));
						participating = false;
						println("participant?");
						for (String participant : participatingAgents) {
							println("participant1");
							if (participant.equals(myAgent.get(0))) {
								println("participant2");
								participating = true;
							}
						}
						if (participating == false) {
							println("participant3");
							participatingAgents.add(myAgent.get(0));
							LinkedList<String> myAgentItems = new LinkedList<String>();
							myAgentItems.add(myAgent.get(0));
							itemsForAssembling.add(myAgentItems);
						}
						for (int i = 0; i < new Integer(amountForAgent); i++) {
							myAgent.add(itemInfo.get(1));
							for (LinkedList<String> myAssembleItem : itemsForAssembling) {
								if (myAssembleItem.get(0).equals(myAgent.get(0))) {
									myAssembleItem.add(itemInfo.get(1));
								}
							}
						}
						myAgent.set(
								numberOfTools + 7,
								new Integer(getVolumeOfLoad(getSublist(myAgent, numberOfTools + 8, myAgent.size()))).toString());
						Vector<String> plan = new Vector<String>();
						println("buy " + itemInfo.get(1) + " " + amountForAgent);
						plan.add(myAgent.get(0));
						plan.add("buy");
						plan.add(itemInfo.get(1));
						println("iteminfo=" + itemInfo.get(1));
						plan.add(new Integer(amountForAgent).toString());
						plan.add("none");
						plan.add(workshopForJob);

						createPlan(agentPlans, plan);
						currentItem++;

						if (currentMaterial.equals("none")) {
							println("deliver_job=" + jobID);
							println(myAgent.get(0) + " currentLoad= " + myAgents.get(currentAgent).get(numberOfTools + 7));

							Vector<String> secondPlan = new Vector<String>();
							secondPlan.add(myAgent.get(0));
							secondPlan.add("deliver_job");
							secondPlan.add(jobID);
							secondPlan.add(storage);
							secondPlan.add(itemInfo.get(1));
							createPlan(agentPlans, secondPlan);

							myAgent.remove(itemInfo.get(1));
							myAgent.set(
									numberOfTools + 7,
									new Integer(getVolumeOfLoad(getSublist(myAgent, numberOfTools + 8, myAgent.size()))).toString());
							println(myAgents.get(0) + " currentLoad= " + myAgents.get(currentAgent).get(numberOfTools + 7));
						}
					}
					println("store items");
					for (String item : currentItems) {

						for (LinkedList<String> myAssembleItem : itemsForAssembling) {
							if (myAssembleItem.get(0).equals(myAgent.get(0))) {
								myAssembleItem.add(item);
							}
						}
					}
					currentItems.clear();
					// Moves on to the next agent, wrapping to 0 and counting a trip at the end of
					// the list.
					currentAgent++;
					if (currentAgent == myAgents.size()) {
						currentAgent = 0;
						currentTrip++;
					}
					// Units still left after the last agent fit no agent.
					if (j == myAgents.size() - 1) {
						println("Error! The agents cannot carry the items!");
						return false;
					}
				}
			}
		}

		// For an assembly call, the assembler gets an assemble plan [agent, assemble, item,
		// workshop]. Each other participant gets an assist_assemble plan naming the assembler and
		// is appended to the assembler's latest assemble plan as an assistant. Consumed items
		// whose names do not start with too leave each participant's load, and the assembler's
		// load gains the finished item.
		if (!currentMaterial.equals("none")) {
			for (String participant : participatingAgents) {
				println("participants: " + participatingAgents.size());
				for (LinkedList<String> myAgent : myAgents) {
					println("test1");
					if (myAgent.get(0).equals(participant)) {
						println("test2");
						if (myAgent.get(0) != assembler) {
							println("test3");
							println(myAgent.get(0));
							println("assist_assemble " + currentMaterial + " " + assembler);
							Vector<String> plan = new Vector<String>();
							plan.add(myAgent.get(0));
							plan.add("assist_assemble");
							plan.add(currentMaterial);
							plan.add(workshopForJob);
							plan.add(assembler);
							createPlan(agentPlans, plan);
							println("myAgent size= " + myAgent.size());
							// Only the assembler's most recent plan is checked, so an assistant is
							// added only when that plan is the assemble plan for this material.
							for (LinkedList<Vector<String>> plans : agentPlans) {
								println("test");
								if (plans.get(0).get(0).equals(assembler)) {
									println(plans.get(plans.size() - 1).get(1) + " = assemble && " + plans.get(plans.size() - 1).get(2) + " = " + currentMaterial);
									if (plans.get(plans.size() - 1).get(1).equals("assemble") && plans.get(plans.size() - 1).get(2).equals(currentMaterial)) {
										println("plan size= " + plans.get(plans.size() - 1).size());
										plans.get(plans.size() - 1).add(myAgent.get(0));
										println("plan size= " + plans.get(plans.size() - 1).size());
										println("added assistant");
									}
								}
							}

							for (LinkedList<String> myAgentItems : itemsForAssembling) {
								if (myAgentItems.get(0).equals(myAgent.get(0))) {
									for (int i = 1; i < myAgentItems.size(); i++) {
										String item = myAgentItems.get(i);
										println("item:" + item);
										if (!item.substring(0, 3).equals("too")) {
											println("item: " + item);
											myAgent.remove(item);
										}
									}
								}
							}

							println("myAgent size= " + myAgents.get(currentAgent).size());
							myAgent.set(
									numberOfTools + 7,
									new Integer(getVolumeOfLoad(getSublist(myAgent, numberOfTools + 8, myAgent.size()))).toString());
						} else {
							println("assemble1");
							println(myAgent.get(0));
							println("assemble" + currentMaterial);
							Vector<String> plan = new Vector<String>();
							plan.add(myAgent.get(0));
							plan.add("assemble");
							plan.add(currentMaterial);
							plan.add(workshopForJob);
							createPlan(agentPlans, plan);
							println("myAgent size= " + myAgent.size());
							for (LinkedList<String> myAgentItems : itemsForAssembling) {
								if (myAgentItems.get(0).equals(myAgent.get(0))) {
									for (int i = 1; i < myAgentItems.size(); i++) {
										String item = myAgentItems.get(i);
										println("item:" + item);
										if (!item.substring(0, 3).equals("too")) {
											println("item: " + item);
											myAgent.remove(item);
										}
									}
								}
							}
							println("myAgent size= " + myAgent.size());
							// The finished item replaces its components in the assembler's
							// planning load, so the caller's room checks see it.
							myAgent.add(currentMaterial);
							myAgent.set(
									numberOfTools + 7,
									new Integer(getVolumeOfLoad(getSublist(myAgent, numberOfTools + 8, myAgent.size()))).toString());
							println("myAgent size= " + myAgent.size());
						}
					}
				}
			}
			itemsForAssembling.clear();
		}
		println("end recursion with material:" + currentMaterial + " and assembler:" + assembler);
		return true;
	}

	/**
	 * Appends the vector to the list whose header starts with the same agent id. A vector for an
	 * id with no list is not stored.
	 */
	public void createPlan(LinkedList<LinkedList<Vector<String>>> agentPlans, Vector<String> parameters) {
		for (LinkedList<Vector<String>> plans : agentPlans) {
			if (plans.get(0).get(0).equals(parameters.get(0))) {
				plans.add(parameters);
			}
		}
	}

	/**
	 * Run by the coordinator at step 1. It sends at most one agent per shop to the nearest
	 * unassigned shop by route, counting each assignment so job search can wait for the matching
	 * acks. Each chosen shop leaves the pool.
	 */
	public void getShopBeliefs() {
		LinkedList<LinkedList<Parameter>> allMyShops = new LinkedList<LinkedList<Parameter>>(shops);
		println("All my Shops:");
		for (LinkedList<Parameter> myShop : allMyShops) {
			println(myShop.get(0));
		}

		LinkedList<LinkedList<String>> relevantAgents = new LinkedList<LinkedList<String>>(allMyAgents);
		// Sorted fastest first; the loop below runs from the last selected index down, so the
		// slowest of the chosen agents picks first.
		relevantAgents = sortAgentsByRole(relevantAgents);
		println("sorted Agents:");
		for (LinkedList<String> relevantAgent : relevantAgents) {
			println(relevantAgent.get(3) + " " + relevantAgent.get(0));
		}
		numberOfShopBeliefs = 0;
		println("1allMyShops size:" + allMyShops.size());
		for (int i = Math.min(allMyShops.size(), relevantAgents.size()) - 1; i >= 0; i--) {
			LinkedList<String> myAgent = relevantAgents.get(i);
			String closestShop = getClosestFacilityGraphHopper(allMyShops, myAgent.get(0));
			LogicBelief gotoShop = new LogicBelief("gotoShop", new String[] { closestShop });
			String sub = "";
			// Builds the agent name from the id's digits: A12 gives 12 and A3 gives 3.
			if (myAgent.get(0).length() > 2) {
				sub = myAgent.get(0).substring(1, 3);
			} else {
				sub = myAgent.get(0).substring(1, 2);
			}
			// The coordinator keeps its own assignment as a belief; every other agent receives it
			// by message.
			if (myAgent.get(0).equals(coordinator)) {
				println(myAgent.get(0) + " add belief");
				addBelief(gotoShop);
			} else {
				println("agent" + getTeam() + sub + " send belief");
				sendMessage(gotoShop, "agent" + getTeam() + sub);
			}
			numberOfShopBeliefs++;
			println("5allMyShops size:" + allMyShops.size());
			for (LinkedList<Parameter> myShop : allMyShops) {
				println(closestShop + " = facility=" + myShop.get(0).toString());
				if (closestShop.equals("facility=" + myShop.get(0).toString())) {
					println("2allMyShops size:" + allMyShops.size());
					allMyShops.remove(myShop);
					println("3allMyShops size:" + allMyShops.size());
					break;
				}
			}
			println("4allMyShops size:" + allMyShops.size());
			if (allMyShops.isEmpty()) {
				break;
			}
			println("All my Shops:");
			for (LinkedList<Parameter> myShop : allMyShops) {
				println(myShop.get(0));
			}
		}

		if (!allMyShops.isEmpty()) {
			println("There are more shops than agents!");
		}
	}

	/**
	 * Shops whose offer list names the item, in percept order.
	 */
	public LinkedList<LinkedList<Parameter>> getShopsWithItem(String item) {
		LinkedList<LinkedList<Parameter>> shopsWithItem = new LinkedList<LinkedList<Parameter>>();
		for (LinkedList<Parameter> myShop : shops) {
			ParameterList availableItems = (ParameterList) myShop.get(3);
			for (Parameter availableItem : availableItems) {
				LinkedList<String> itemInfo = getInfo(availableItem.toString());
				if (itemInfo.get(1).equals(item)) {
					shopsWithItem.add(myShop);
					println(myShop.get(0).toString());
				}
			}
		}
		if (shopsWithItem.isEmpty()) {
			println("Error! Item cannot be bought!");
		}
		return shopsWithItem;
	}

	/**
	 * Returns the bare name, without facility=, of the shop with the lowest price, or an empty
	 * string when none lists the item.
	 */
	public String getCheapestShop(LinkedList<LinkedList<Parameter>> shopsWithItem, String item) {
		String cheapestShop = "";
		int cheapestPrice = 0;
		for (LinkedList<Parameter> myShop : shopsWithItem) {
			ParameterList availableItems = (ParameterList) myShop.get(3);
			for (Parameter availableItem : availableItems) {
				LinkedList<String> itemInfo = getInfo(availableItem.toString());
				println("itemInfo=" + itemInfo);
				if (itemInfo.get(1).equals(item)) {
					// A cheapestPrice of 0 means no price yet, so the first listing is always
					// taken, and later ones must be strictly lower.
					if (Integer.parseInt(itemInfo.get(2)) < cheapestPrice || cheapestPrice == 0) {
						cheapestPrice = Integer.parseInt(itemInfo.get(2));
						cheapestShop = myShop.get(0).toString();
					}
				}
			}
		}
		if (cheapestShop.equals("")) {
			println("Item can not be bought!");
		}
		return cheapestShop;
	}

	/**
	 * Picks the shop that minimizes route duration from here to the shop plus from the shop to the
	 * destination, or the cheapest shop when costsBeforeTime is set. Returns a facility= name.
	 */
	public String chooseShop(String myProduct, String myWorkshop) {
		LinkedList<Parameter> workshopPercept = new LinkedList<Parameter>();
		for (LinkedList<Parameter> workshop : workshops) {
			if (("facility=" + workshop.get(0).toString()).equals(myWorkshop)) {
				workshopPercept = workshop;
				println("workshop=" + workshop.get(0));
				break;
			}
		}
		String myShop = "";
		LinkedList<LinkedList<Parameter>> shopsWithItem = getShopsWithItem(myProduct);
		if (costsBeforeTime == false) {
			LinkedList<Parameter> destination = new LinkedList<Parameter>();
			// After a buy that feeds an assembly, the destination is the job's workshop; otherwise
			// it is the current job's storage.
			if (nextDestination.equals("workshop")) { // assembling phase
				destination = workshopPercept;
			} else {
				println("workshop=" + workshopPercept);
				destination = getFacility("facility=" + currentStorage, storages);
				println("storage=" + destination);
			}

			Location location1 = new Location(longitude, latitude);
			double latitude2 = new Double(destination.get(1).toProlog());
			double longitude2 = new Double(destination.get(2).toProlog());
			Location location2 = new Location(longitude2, latitude2);
			int shortestRoute = 0;
			LinkedList<Parameter> currentShop = new LinkedList<Parameter>();

			println("number of shops with item=" + shopsWithItem.size());

			for (int i = 0; i < (shopsWithItem.size()); i++) {
				double latitude3 = new Double(shopsWithItem.get(i).get(1).toProlog());
				double longitude3 = new Double(shopsWithItem.get(i).get(2).toProlog());
				Location location3 = new Location(longitude3, latitude3);

				Route route2 = cityMap.getNewRoute(location1, location3, perms);
				int duration2 = route2.getRouteDuration(speed);

				Route route3 = cityMap.getNewRoute(location3, location2, perms);
				int duration3 = route3.getRouteDuration(speed);

				// A shortestRoute of 0 means no shop chosen yet, so the first positive total is
				// taken, and later totals must be strictly shorter.
				if (((duration2 + duration3) < shortestRoute && shortestRoute != 0) || ((duration2 + duration3) > shortestRoute && shortestRoute == 0)) {
					currentShop = shopsWithItem.get(i);
					shortestRoute = duration2 + duration3;
					println("shop=" + currentShop.get(0));
				}
			}

			myShop = "facility=" + currentShop.get(0).toString();
		} else {
			myShop = "facility=" + getCheapestShop(shopsWithItem, myProduct);
		}
		println("shop=" + myShop);
		return myShop;
	}

	/**
	 * Works on a copy of the outer list and keys on index 4, the speed. Equal speeds keep their
	 * original order, so speeds 3, 5, 4 become 5, 4, 3.
	 */
	public LinkedList<LinkedList<String>> sortAgentsByRole(LinkedList<LinkedList<String>> unsortedAgents) {
		int numberOfAgents = allMyAgents.size();
		println("numberOfAgents=" + numberOfAgents);
		LinkedList<LinkedList<String>> sortedAgents = new LinkedList<LinkedList<String>>(unsortedAgents);
		// insertion sort by speed, fastest first
		for (int i = 1; i < sortedAgents.size(); i++) {
			LinkedList<String> currentAgent = new LinkedList<String>(sortedAgents.get(i));
			int j;
			for (j = (i - 1); j >= 0; j--) {
				if (Integer.parseInt(sortedAgents.get(j).get(4)) < Integer.parseInt(currentAgent.get(4))) {
					sortedAgents.set(j + 1, sortedAgents.get(j));
				} else {
					break;
				}
			}
			sortedAgents.set(j + 1, currentAgent);
		}
		return sortedAgents;
	}

	/**
	 * Counts the carried units of an item in the agent list's tail, from numberOfTools+8 on.
	 */
	public int amountOfItemPerAgent(String item, LinkedList<String> myAgent) {
		int amount = 0;
		for (int i = (numberOfTools + 8); i < myAgent.size(); i++) {
			if (myAgent.get(i).equals(item)) {
				amount++;
			}
		}
		return amount;
	}

	/**
	 * Compares route durations from this agent's position, using its permissions and speed. The
	 * earlier facility is kept on ties.
	 */
	public String getClosestFacilityGraphHopper(LinkedList<LinkedList<Parameter>> facilities) {
		println("getClosestFacilityGraphHopper");
		LinkedList<Parameter> closestFacility = facilities.get(0);
		Location location1 = new Location(longitude, latitude);
		for (int i = 1; i < facilities.size(); i++) {
			double latitude2 = new Double(closestFacility.get(1).toProlog());
			double longitude2 = new Double(closestFacility.get(2).toProlog());
			Location location2 = new Location(longitude2, latitude2);
			double latitude3 = new Double(facilities.get(i).get(1).toProlog());
			double longitude3 = new Double(facilities.get(i).get(2).toProlog());
			Location location3 = new Location(longitude3, latitude3);
			println("perms=" + perms);

			Route route1 = cityMap.getNewRoute(location1, location2, perms);
			Route route2 = cityMap.getNewRoute(location1, location3, perms);
			int duration1 = route1.getRouteDuration(speed);
			int duration2 = route2.getRouteDuration(speed);
			if (duration2 < duration1) {
				closestFacility = facilities.get(i);
			}
		}
		println("facility=" + closestFacility.get(0).toString());
		return "facility=" + closestFacility.get(0).toString();
	}

	/**
	 * Same comparison for another agent, using its stored position, speed and role permissions
	 * from allMyAgents. An unknown agent routes from 0,0 with speed 1 and no permissions.
	 */
	public String getClosestFacilityGraphHopper(LinkedList<LinkedList<Parameter>> facilities, String agent) {
		println("getClosestFacilityGraphHopper");

		LinkedList<Parameter> closestFacility = facilities.get(0);
		Double latitude1 = 0.0;
		Double longitude1 = 0.0;
		Set<String> agentPerms = new HashSet<String>();
		int agentSpeed = 1;
		for (LinkedList<String> myAgent : allMyAgents) {
			if (myAgent.get(0).equals(agent)) {
				latitude1 = Double.parseDouble(myAgent.get(1));
				longitude1 = Double.parseDouble(myAgent.get(2));
				agentSpeed = Integer.parseInt(myAgent.get(4));
				if (myAgent.get(3).equals("Drone")) {
					agentPerms.add("air");
				} else {
					agentPerms.add("road");
				}
				break;
			}
		}
		Location location1 = new Location(longitude1, latitude1);

		for (int i = 1; i < facilities.size(); i++) {
			double latitude2 = new Double(closestFacility.get(1).toProlog());
			double longitude2 = new Double(closestFacility.get(2).toProlog());
			Location location2 = new Location(longitude2, latitude2);
			double latitude3 = new Double(facilities.get(i).get(1).toProlog());
			double longitude3 = new Double(facilities.get(i).get(2).toProlog());
			Location location3 = new Location(longitude3, latitude3);
			Route route1 = cityMap.getNewRoute(location1, location2, agentPerms);
			Route route2 = cityMap.getNewRoute(location1, location3, agentPerms);
			int duration1 = route1.getRouteDuration(agentSpeed);
			int duration2 = route2.getRouteDuration(agentSpeed);
			if (duration2 < duration1) {
				closestFacility = facilities.get(i);
				println("closestFacility=" + closestFacility.get(0));
			}
		}
		println("facility=" + closestFacility.get(0).toString());
		return "facility=" + closestFacility.get(0).toString();
	}

	/**
	 * Compares route durations from the given facility's coordinates, with this agent's
	 * permissions and speed.
	 */
	public String getClosestFacilityToFacilityGraphHopper(LinkedList<LinkedList<Parameter>> facilities, LinkedList<Parameter> facility) {
		println("getClosestFacilityToFacility");
		LinkedList<Parameter> closestFacility = facilities.get(0);
		double latitudeFacility = new Double(facility.get(1).toProlog());
		double longitudeFacility = new Double(facility.get(2).toProlog());
		Location location1 = new Location(longitudeFacility, latitudeFacility);
		for (int i = 1; i < facilities.size(); i++) {
			double latitude2 = new Double(closestFacility.get(1).toProlog());
			double longitude2 = new Double(closestFacility.get(2).toProlog());
			Location location2 = new Location(longitude2, latitude2);

			double latitude3 = new Double(facilities.get(i).get(1).toProlog());
			double longitude3 = new Double(facilities.get(i).get(2).toProlog());
			Location location3 = new Location(longitude3, latitude3);

			Route route1 = cityMap.getNewRoute(location1, location2, perms);
			Route route2 = cityMap.getNewRoute(location1, location3, perms);

			int duration1 = route1.getRouteDuration(speed);
			int duration2 = route2.getRouteDuration(speed);

			if (duration2 < duration1) {
				closestFacility = facilities.get(i);
				println("closestFacility=" + closestFacility.get(0));
			}
		}
		println("facility=" + closestFacility.get(0).toString());
		return "facility=" + closestFacility.get(0).toString();
	}

	/**
	 * Builds the agent lists described at allMyAgents from this step's entity percepts for the own
	 * team and from the role beliefs. The load slot starts at 0.
	 */
	public LinkedList<LinkedList<String>> getListOfAgents() {
		LinkedList<LinkedList<String>> myAgents = new LinkedList<LinkedList<String>>();
		for (LinkedList<Parameter> entity : entities) {
			if (entity.get(1).toString().equals(getTeam())) {
				LinkedList<String> myAgent = new LinkedList<String>();
				myAgent.add(entity.get(0).toString());
				myAgent.add(entity.get(2).toString());
				myAgent.add(entity.get(3).toString());
				myAgent.add(entity.get(4).toString());
				for (Vector<String> info : roleInfo) {
					if (info.get(0).equals(myAgent.get(3))) {
						for (int i = 1; i < 4; i++) {
							myAgent.add(info.get(i));
						}
						for (int i = 0; i < numberOfTools; i++) {
							boolean usableTool = false;
							// Role tools start at index 4 of the role belief. Each tool slot holds
							// the tool when the role has it, and not usable otherwise.
							for (int j = 5; j <= info.size(); j++) {
								if (info.get(j - 1).equals(allMyTools[i])) {
									myAgent.add(info.get(j - 1));
									usableTool = true;
									break;
								}
							}
							if (usableTool == false) {
								myAgent.add("not usable");
							}
						}
					}
				}
				int currentLoad = 0;
				myAgent.add(new Integer(currentLoad).toString());
				myAgents.add(myAgent);
			}

		}
		return myAgents;
	}

	/**
	 * Takes four agents at a time from the speed-sorted list, at positions 0, n/4, 2n/4 and 3n/4,
	 * so each group spans the whole speed range. With 16 agents the first group is positions 0, 4,
	 * 8 and 12, and the next, from the 12 left, is 0, 3, 6 and 9.
	 */
	public LinkedList<LinkedList<LinkedList<String>>> getAgentTeams(LinkedList<LinkedList<String>> myAgents) {
		LinkedList<LinkedList<LinkedList<String>>> AgentTeams = new LinkedList<LinkedList<LinkedList<String>>>();
		LinkedList<LinkedList<String>> sortedAgents = new LinkedList<LinkedList<String>>(myAgents);
		sortedAgents = sortAgentsByRole(sortedAgents);
		println("sorted Agents:");
		for (LinkedList<String> sortedAgent : sortedAgents) {
			println(sortedAgent.get(3) + " " + sortedAgent.get(0));
		}
		int numberOfAgents = sortedAgents.size();
		int counter = 0;
		while (numberOfAgents > 0) {
			println("counter=" + counter);
			LinkedList<LinkedList<String>> myAgentTeam = new LinkedList<LinkedList<String>>();
			myAgentTeam.add(sortedAgents.get(0));
			myAgentTeam.add(sortedAgents.get(numberOfAgents / 4));
			myAgentTeam.add(sortedAgents.get((numberOfAgents / 4) * 2));
			myAgentTeam.add(sortedAgents.get((numberOfAgents / 4) * 3));
			for (LinkedList<String> myAgent : myAgentTeam) {
				sortedAgents.remove(myAgent);
			}
			numberOfAgents = sortedAgents.size();
			// With 8 agents per team, every odd-numbered group is added to the team created just
			// before it.
			if (agentsPerTeam == 8) {
				println("8 agents per team");
				if (counter % 2 == 0) {
					println("add");
					AgentTeams.add(myAgentTeam);
				} else {
					for (LinkedList<String> myAgent : myAgentTeam) {
						AgentTeams.getLast().add(myAgent);
					}
				}
			} else {
				println("add2");
				AgentTeams.add(myAgentTeam);
			}
			counter++;
		}

		for (LinkedList<LinkedList<String>> myAgentTeam : AgentTeams) {
			println("myTeam");
			println("size=" + myAgentTeam.size());
			if (myAgentTeam.size() == 8) {
				// Reassigning the loop variable sorts a copy used only for the log lines; the
				// stored team keeps its order.
				myAgentTeam = sortAgentsByRole(myAgentTeam);
				println("Team:");
				println(myAgentTeam.get(0).get(3) + " " + myAgentTeam.get(0).get(0));
				println(myAgentTeam.get(1).get(3) + " " + myAgentTeam.get(1).get(0));
				println(myAgentTeam.get(2).get(3) + " " + myAgentTeam.get(2).get(0));
				println(myAgentTeam.get(3).get(3) + " " + myAgentTeam.get(3).get(0));
				println(myAgentTeam.get(4).get(3) + " " + myAgentTeam.get(4).get(0));
				println(myAgentTeam.get(5).get(3) + " " + myAgentTeam.get(5).get(0));
				println(myAgentTeam.get(6).get(3) + " " + myAgentTeam.get(6).get(0));
				println(myAgentTeam.get(7).get(3) + " " + myAgentTeam.get(7).get(0));
			} else {
				println("Team:");
				println(myAgentTeam.get(0).get(3) + " " + myAgentTeam.get(0).get(0));
				println(myAgentTeam.get(1).get(3) + " " + myAgentTeam.get(1).get(0));
				println(myAgentTeam.get(2).get(3) + " " + myAgentTeam.get(2).get(0));
				println(myAgentTeam.get(3).get(3) + " " + myAgentTeam.get(3).get(0));
			}
		}

		println("allMyAgents.size()=" + allMyAgents.size());
		return AgentTeams;
	}

	/**
	 * Returns the carried items that the job requires, except the one being delivered; deliver_job
	 * stores them before the delivery.
	 */
	public LinkedList<LinkedList<Parameter>> checkItems(String job, String deliverItem) {
		LinkedList<LinkedList<Parameter>> storeItems = new LinkedList<LinkedList<Parameter>>();
		LinkedList<Parameter> jobParameter = new LinkedList<Parameter>();
		ParameterList jobItems = new ParameterList();
		for (LinkedList<Parameter> pricedJob : pricedJobs) {
			if (pricedJob.get(0).toString().equals(job)) {
				println("found job");
				jobParameter = pricedJob;
				jobItems = (ParameterList) pricedJob.get(5);
				break;
			}
		}
		for (LinkedList<Parameter> item : items) {
			if (item.get(0).toString().equals(deliverItem)) {
				println("item is deliverItem");
				continue;
			}
			println("check item");
			for (Parameter jobItem : jobItems) {
				LinkedList<String> jobItemInfo = getInfo(jobItem.toString());
				if (item.get(0).toString().equals(jobItemInfo.get(1))) {
					storeItems.add(item);
					println("item has to be stored");
					break;
				}
			}
		}
		return storeItems;
	}

	/**
	 * Compares charge/10 with the route from here to the target plus the route from the target to
	 * its nearest charging station. If charge/10 is not larger, the station reachable within
	 * charge/10 that minimizes here to station plus station to target is chosen. Charge and
	 * goto-station goals are pushed, with goto on top. For example, charge 250 gives 25 against 15
	 * + 12 = 27, so the agent recharges first.
	 */
	public boolean checkCharge(String myFacilityName, LinkedList<LinkedList<Parameter>> facilities) {

		Location location1 = new Location(longitude, latitude);
		LinkedList<Parameter> myFacility = getFacility(myFacilityName, facilities);

		double latitude2 = new Double(myFacility.get(1).toProlog());
		double longitude2 = new Double(myFacility.get(2).toProlog());
		Location location2 = new Location(longitude2, latitude2);
		LinkedList<Parameter> closestChargingStation = getFacility(
				getClosestFacilityToFacilityGraphHopper(chargingStations, myFacility), chargingStations);

		double latitude0 = new Double(closestChargingStation.get(1).toProlog());
		double longitude0 = new Double(closestChargingStation.get(2).toProlog());
		Location location0 = new Location(longitude0, latitude0);
		println("perms=" + perms);

		Route route1 = cityMap.getNewRoute(location1, location2, perms);
		Route route0 = cityMap.getNewRoute(location2, location0, perms);

		int duration1 = route1.getRouteDuration(speed);
		int duration0 = route0.getRouteDuration(speed);

		int stepsLeft = charge / 10;

		println("duration1+duration0=" + duration1 + " + " + duration0);

		if (stepsLeft <= (duration1 + duration0)) {
			int shortestRoute = 0;
			LinkedList<Parameter> myChargingStation = new LinkedList<Parameter>();

			println("number of chargingstations=" + chargingStations.size());

			for (int i = 0; i < (chargingStations.size()); i++) {

				double latitude3 = new Double(chargingStations.get(i).get(1).toProlog());
				double longitude3 = new Double(chargingStations.get(i).get(2).toProlog());
				Location location3 = new Location(longitude3, latitude3);

				Route route2 = cityMap.getNewRoute(location1, location3, perms);
				int duration2 = route2.getRouteDuration(speed);

				println("charge/10=" + charge / 10);
				println("chargingStation=" + chargingStations.get(i));

				println("duration2=" + duration2);
				if (duration2 <= charge / 10) {

					Route route3 = cityMap.getNewRoute(location3, location2, perms);
					int duration3 = route3.getRouteDuration(speed);

					if (((duration2 + duration3) < shortestRoute && shortestRoute != 0) || ((duration2 + duration3) > shortestRoute && shortestRoute == 0)) {
						myChargingStation = chargingStations.get(i);
						shortestRoute = duration2 + duration3;
						println("chargingStation=" + myChargingStation.get(0));
					}
				}
			}
			// No station is reachable within charge/10, so a breakdown goal is pushed and false
			// tells the goto branch to handle it.
			if (shortestRoute == 0) {
				println("too far from chargingstation!");

				LogicGoal breakdown = new LogicGoal("breakdown");
				addMyGoal(breakdown);
				return false;
			}
			LogicGoal recharge = new LogicGoal("charge");
			addMyGoal(recharge);
			LogicGoal gotoChargingStation = new LogicGoal("goto", new String[] { "facility=" + myChargingStation.get(0).toString() });
			addMyGoal(gotoChargingStation);
			println("goto " + myChargingStation);
		} else {
			println("goto " + myFacilityName);
		}
		return true;
	}

	/**
	 * Returns the percept whose facility= name matches, or an empty list when none does.
	 */
	public LinkedList<Parameter> getFacility(String myFacilityName, LinkedList<LinkedList<Parameter>> facilities) {
		LinkedList<Parameter> myFacility = new LinkedList<Parameter>();
		for (LinkedList<Parameter> facility : facilities) {
			println("facility=" + facility.get(0).toString() + " = " + myFacilityName);
			if (("facility=" + facility.get(0).toString()).equals(myFacilityName)) {
				myFacility = facility;
				break;
			}
		}
		return myFacility;
	}

	/**
	 * Returns the live stack itself, so callers that push or pop through it change the agent's
	 * goals.
	 */
	public final Stack<LogicGoal> getMyGoalBase() {
		return myGoals;
	}

	/**
	 * Stack.pop throws EmptyStackException on an empty stack, so callers check isEmpty before
	 * popping.
	 */
	protected void removeMyGoal() {
		myGoals.pop();
	}

	/**
	 * A pushed goal becomes the top and is handled on the next checkGoals pass.
	 */
	public void addMyGoal(LogicGoal goal) {
		myGoals.push(goal);
	}
}
