package app.grandpa

/** The scenes built on the home character name it ActorScript. */
typealias ActorScript = HomeCharacter

/** The scenes name the controller that runs them SceneController. */
typealias SceneController = VillageHorseController
